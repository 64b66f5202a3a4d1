// Stand-in for the camera/doorbell devices: one channel of a connection to a fake device.
package stub.device;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * One endpoint of a connection: the IO-control requests sent on it and their replies, the
 * device's notices, the video and audio it streams, the audio the app talks into it and a file
 * it sends. The P2P stand-ins call these methods; frames are made when asked for, paced by the
 * clock, so a link that nobody reads costs nothing.
 */
public final class DeviceLink {

    /** One IO-control message: reply type and body. */
    public static final class Message {
        public final int type;
        public final byte[] body;

        Message(int type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A notice the device sends by itself (PPCS family): evt 0 call, 2 camera list. */
    public static final class Notice {
        public final int evt;
        public final int channel;
        public final byte[] data;

        Notice(int evt, int channel, byte[] data) {
            this.evt = evt;
            this.channel = channel;
            this.data = data;
        }
    }

    /**
     * One video or audio frame. codec 78 = H.264 video, 138 = G.711 A-law audio. flags: 1 = key
     * frame for video; 0 (8 kHz, mono, 8-bit samples) for audio. An end frame (end true, empty
     * data) marks the end of a played-back recording.
     */
    public static final class Frame {
        public final int codec;
        public final int flags;
        public final int online;
        public final int timestamp;
        public final byte[] data;
        public final boolean end;

        Frame(int codec, int flags, int online, int timestamp, byte[] data, boolean end) {
            this.codec = codec;
            this.flags = flags;
            this.online = online;
            this.timestamp = timestamp;
            this.data = data;
            this.end = end;
        }
    }

    /** One piece of a file transfer: status 0 more follows, 1 last piece, 2 stopped by the device side. */
    public static final class Chunk {
        public final int status;
        public final byte[] data;

        Chunk(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    public final int id;
    public final int channel;
    public final boolean main;
    final DeviceSession session;

    private final ConcurrentLinkedQueue<Message> replies = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Notice> notices = new ConcurrentLinkedQueue<>();
    private volatile boolean open = true;

    private volatile boolean videoOn;
    private volatile int width;
    private volatile int height;
    private int fps;
    private long frameNo;
    private long nextVideoAt;
    private volatile boolean endSent = true;

    private volatile boolean audioOn;
    private long nextAudioAt;

    private volatile byte[] file;
    private volatile int filePos;
    private volatile boolean fileStopped;

    DeviceLink(DeviceSession session, int id, int channel, boolean main) {
        this.session = session;
        this.id = id;
        this.channel = channel;
        this.main = main;
    }

    public boolean isOpen() {
        return open && session.isOpen();
    }

    public DeviceSession session() {
        return session;
    }

    // ------------------------------------------------------------------ IO-control

    /** The app sends one IO-control request on this link; the device's replies are queued here. */
    public void request(int type, byte[] body) {
        if (isOpen()) {
            session.device.handle(this, type, body == null ? new byte[0] : body);
        }
    }

    /** The next reply, or null when none is waiting. */
    public Message pollReply() {
        return isOpen() ? replies.poll() : null;
    }

    void queueReply(int type, byte[] body) {
        replies.add(new Message(type, body));
    }

    public Notice pollNotice() {
        return isOpen() ? notices.poll() : null;
    }

    void queueNotice(int evt, int ch, byte[] data) {
        notices.add(new Notice(evt, ch, data));
    }

    // ------------------------------------------------------------------ video

    synchronized void startVideo(int w, int h, int framesPerSecond) {
        width = w;
        height = h;
        fps = framesPerSecond;
        frameNo = 0;
        nextVideoAt = System.currentTimeMillis();
        endSent = true;
        videoOn = true;
    }

    void stopVideo() {
        videoOn = false;
    }

    /** Ends a played-back recording: the next poll gives the end frame. */
    void endPlayback() {
        if (videoOn) {
            videoOn = false;
            endSent = false;
        }
    }

    boolean isVideoOn() {
        return videoOn;
    }

    int videoWidth() {
        return width;
    }

    int videoHeight() {
        return height;
    }

    /**
     * The next video frame when one is due, else null. Live video never ends; a played-back
     * recording ends with one end frame after its length (and a 795 "end" reply on the main link).
     */
    public synchronized Frame pollVideo() {
        if (!isOpen()) {
            return null;
        }
        DeviceSession.Playback pb = session.playback;
        if (!videoOn) {
            if (!endSent) {
                endSent = true;
                return new Frame(FakeDevice.CODEC_H264, 0, 1, (int) System.currentTimeMillis(), new byte[0], true);
            }
            return null;
        }
        long now = System.currentTimeMillis();
        if (now < nextVideoAt || (pb != null && pb.paused)) {
            return null;
        }
        int rate = pb != null ? FakeDevice.PLAYBACK_FPS : fps;
        nextVideoAt = Math.max(nextVideoAt + 1000 / rate, now - 1000);
        long n;
        if (pb != null) {
            n = pb.frame++;
            if (n >= pb.totalFrames()) {
                session.device.playbackEnded(session);
                return pollVideo();
            }
        } else {
            n = frameNo++;
        }
        boolean key = n % (rate * 2L) == 0;
        byte[] data = FakeDevice.picture(width, height, key, session.device.pictureLevel(pb != null));
        return new Frame(FakeDevice.CODEC_H264, key ? 1 : 0, session.device.viewers(), (int) now, data, false);
    }

    // ------------------------------------------------------------------ audio

    void setAudio(boolean on) {
        if (on && !audioOn) {
            nextAudioAt = System.currentTimeMillis();
        }
        audioOn = on;
    }

    boolean isAudioOn() {
        return audioOn;
    }

    /**
     * The next 20 ms of audio (160 A-law bytes of silence) when due, else null.
     */
    public synchronized Frame pollAudio() {
        if (!isOpen() || !audioOn) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now < nextAudioAt) {
            return null;
        }
        nextAudioAt = Math.max(nextAudioAt + 20, now - 200);
        byte[] silence = new byte[160];
        java.util.Arrays.fill(silence, FakeDevice.G711A_SILENCE);
        return new Frame(FakeDevice.CODEC_G711A, 0, session.device.viewers(), (int) now, silence, false);
    }

    /** Audio the app talks to the device (any codec); the device counts it. */
    public void talk(byte[] data, int length) {
        if (isOpen() && length > 0) {
            session.device.talkReceived(length);
        }
    }

    // ------------------------------------------------------------------ file transfer

    void offerFile(byte[] content) {
        filePos = 0;
        fileStopped = false;
        file = content;
    }

    void stopFile() {
        if (file != null) {
            fileStopped = true;
        }
    }

    /**
     * The next piece (at most max bytes) of the file the device is sending, or null when none is
     * being sent.
     */
    public synchronized Chunk pollFile(int max) {
        byte[] f = file;
        if (!isOpen() || f == null) {
            return null;
        }
        if (fileStopped) {
            file = null;
            return new Chunk(2, new byte[0]);
        }
        int n = Math.min(max, f.length - filePos);
        byte[] piece = new byte[n];
        System.arraycopy(f, filePos, piece, 0, n);
        filePos += n;
        if (filePos >= f.length) {
            file = null;
            return new Chunk(1, piece);
        }
        return new Chunk(0, piece);
    }

    void close() {
        open = false;
        videoOn = false;
        audioOn = false;
        file = null;
    }
}
