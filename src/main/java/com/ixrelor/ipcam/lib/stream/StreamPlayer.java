/*
 * Runs one device's PPCS session from several background threads. A sender drains commandQueue
 * onto channel 0, and a reader turns channel-0 replies into type-4 ActionData and channel-4
 * notices into NotifyListener calls; threads started on demand handle video, speaker audio,
 * microphone audio and file downloads. Every thread rereads the volatile session handle on each
 * loop and idles while it is negative, so nothing flows until connect succeeds, and after
 * resetConnectState the threads simply wait. Each on-demand thread loops while its volatile flag
 * is true and is started at most once at a time; clearing the flag ends it after its current read
 * times out.
 */
package com.ixrelor.ipcam.lib.stream;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.icare.echo.EchoCancel;
import com.ixrelor.ipcam.lib.intface.FrameEndListener;
import com.ixrelor.ipcam.lib.intface.NotifyListener;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.intface.RecordListener;
import com.lib.icare.mp4.MP4Util;
import com.p2p.pppp_api.AVFrameHead;
import com.p2p.pppp_api.PPCS_APIs;
import com.renmenix.easyringv3.util.ByteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Player for the second device family (uids of three '-' parts) on a PPCS session. A session
 * carries messages on five channels: 0 IO-control ([int type][int length][body] both ways),
 * 1 video ([AVFrameHead][data]; a head with size 0 ends a played-back recording), 2 audio
 * (same framing, both ways), 3 a file the device sends ([int status][data]: 0 more, 1 last,
 * 2 stopped) and 4 device notices ([int evt][int channel][data]). Integers are little-endian.
 * The device's login is IO-control 16, sent by the screens; connecting opens the session only.
 */
public class StreamPlayer extends IpCamPlayer {

    private static final String TAG = "StreamPlayer";
    private static final int CH_CMD = 0;
    private static final int CH_VIDEO = 1;
    private static final int CH_AUDIO = 2;
    private static final int CH_FILE = 3;
    private static final int CH_NOTICE = 4;
    /**
     * Codec id written into outgoing audio heads and required of incoming ones; the playback
     * thread drops audio frames with any other codec.
     */
    private static final int CODEC_G711A = 138;

    /**
     * -1 means no session. connect and resetConnectState write it and every worker thread reads
     * it, so it is volatile.
     */
    private volatile int session = -1;
    /**
     * Only getStatus refreshes this, from a successful PPCS_Check.
     */
    private int sessionMode = -1;

    private RecordListener recordListener;
    private NotifyListener notifyListener;
    private FrameEndListener frameEndListener;
    private RealLiveInfoInterface liveInfoListener;

    /**
     * Each flag below is polled by one loop thread; setting it false stops that thread after at
     * most one read timeout (50 ms for video and audio, 200 ms for downloads).
     */
    private volatile boolean videoOn = false;
    /**
     * Set true on every video enable, so the decoder is fed nothing until a key frame arrives.
     */
    private volatile boolean skipUntilKey = false;
    private volatile boolean audioPlayback = false;
    private volatile boolean audioRecording = false;
    private volatile boolean mp4Recording = false;
    private volatile boolean downloading = false;

    private Thread videoThread;
    private Thread playbackThread;
    private Thread talkThread;
    private Thread downloadThread;

    // Counted by the video thread, reported and cleared each second.
    private int frameCount;
    /**
     * Bytes of frame data only (heads excluded); report turns this into kbit/s.
     */
    private int byteCount;
    private int onlineCount;
    private long lastReport;

    // Stream parameters for the next start (setVideoParams / setNetworkConfig).
    private int fps = 15;
    private int playSpeed;
    private int audioGain;
    private int quality;
    private int bitrate;
    private String ssid;
    private int encrypt;
    private int netMode;
    private int netParamB;
    private int netParamC;
    private int netParamD;

    /**
     * Both threads start here and run for the player's life; interrupting sendThread ends the
     * sender, and the reader stops too, because it loops only while the sender is alive.
     */
    public StreamPlayer(String uid, Handler handler) {
        super(uid, handler);

        // Sends the queued commands; each one is reported as a type-3 ActionData.
        sendThread = new Thread() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take waits until a command is queued; an interrupt while waiting is the
                        // only way out of this loop.
                        CameraCommand cmd = commandQueue.take();
                        boolean result = writeCommand(cmd);
                        // result is false when there is no session or PPCS_Write fails; status is
                        // always 0 for this type.
                        post(new ActionData(3, deviceId, 0, cmd.channel, result, null, null));
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.i(TAG, "send: " + e);
                    }
                }
            }
        };
        sendThread.start();

        // Reads IO-control replies (type-4 ActionData) and device notices.
        final Thread sender = sendThread;
        Thread readThread = new Thread() {
            @Override
            public void run() {
                byte[] buf = new byte[64 * 1024];
                int[] size = new int[1];
                while (sender.isAlive()) {
                    try {
                        int sid = session;
                        if (sid < 0) {
                            Thread.sleep(100);
                            continue;
                        }
                        // size is in/out: capacity going in, bytes read coming out, so it is reset
                        // before every read.
                        size[0] = buf.length;
                        // Waits up to 100 ms for a reply; a message shorter than the 8-byte header
                        // is ignored.
                        if (PPCS_APIs.PPCS_Read(sid, CH_CMD, buf, size, 100) == 0 && size[0] >= 8) {
                            int type = ByteUtils.readInt(buf, 0);
                            // The declared length is clamped to the bytes actually read: a header
                            // claiming 500 bytes with 300 read gives a 292-byte body, and a
                            // negative length gives an empty body through the max below.
                            int length = Math.min(ByteUtils.readInt(buf, 4), size[0] - 8);
                            byte[] body = new byte[Math.max(0, length)];
                            System.arraycopy(buf, 8, body, 0, body.length);
                            post(new ActionData(4, deviceId, 0, 0, false, new IntBytePair(new int[]{type}, body), null));
                        }
                        size[0] = buf.length;
                        // Timeout 0 takes only a notice already waiting, so polling for notices
                        // adds no delay to the command loop.
                        if (PPCS_APIs.PPCS_Read(sid, CH_NOTICE, buf, size, 0) == 0 && size[0] >= 8) {
                            final int evt = ByteUtils.readInt(buf, 0);
                            final int channel = ByteUtils.readInt(buf, 4);
                            // The body is everything after the 8-byte header; notices carry no
                            // length field.
                            final byte[] data = new byte[size[0] - 8];
                            System.arraycopy(buf, 8, data, 0, data.length);
                            deliverNotice(evt, channel, data);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.i(TAG, "read: " + e);
                    }
                }
            }
        };
        readThread.start();
    }

    /**
     * The record is dropped when no handler was given.
     */
    private void post(ActionData data) {
        if (handler != null) {
            Message m = new Message();
            m.what = data.type;
            m.obj = data;
            handler.sendMessage(m);
        }
    }

    /** Notices reach the listener on the handler's thread (the main thread). */
    private void deliverNotice(final int evt, final int channel, final byte[] data) {
        // The listener is captured before posting, so a later setNotifyListener(null) cannot null
        // it out inside a Runnable already posted; with no handler it runs on the reader thread.
        final NotifyListener listener = notifyListener;
        if (listener == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                listener.onAvNotify(deviceId, evt, channel, data);
            }
        };
        if (handler != null) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Builds [ioType][body length][body] in little-endian order; null data goes out as a
     * zero-length body, and false means there was no session or PPCS_Write returned a negative
     * code.
     */
    private synchronized boolean writeCommand(CameraCommand cmd) {
        int sid = session;
        if (sid < 0) {
            return false;
        }
        byte[] body = cmd.data == null ? new byte[0] : cmd.data;
        byte[] msg = new byte[8 + body.length];
        writeInt(msg, 0, cmd.ioType);
        writeInt(msg, 4, body.length);
        System.arraycopy(body, 0, msg, 8, body.length);
        return PPCS_APIs.PPCS_Write(sid, CH_CMD, msg, msg.length) >= 0;
    }

    /** Opens the PPCS session: 2 when it is open, 0 when the device cannot be reached. */
    @Override
    public int connect(String pw, int quality) {
        // An open session is reused, so repeated calls never reconnect; pw and quality are not
        // used for this device family.
        if (session < 0) {
            int sid = PPCS_APIs.PPCS_Connect(deviceId, 1, 0);
            Log.i(TAG, "PPCS_Connect " + deviceId + ": " + sid);
            // A negative PPCS_Connect result leaves session at -1, and the state becomes 0.
            if (sid >= 0) {
                session = sid;
            }
        }
        connectState = session >= 0 ? 2 : 0;
        return connectState;
    }

    @Override
    public int getStatus() {
        int[] mode = new int[1];
        // A failed check closes the session through resetConnectState, which sends every worker
        // thread back to idling.
        if (session >= 0 && PPCS_APIs.PPCS_Check(session, mode) >= 0) {
            sessionMode = mode[0];
            connectState = 2;
        } else {
            resetConnectState();
        }
        return connectState;
    }

    @Override
    public void resetConnectState() {
        int sid = session;
        // The handle is cleared before it is closed, so no new read or write starts on a handle
        // being closed.
        session = -1;
        if (sid >= 0) {
            PPCS_APIs.PPCS_Close(sid);
        }
        connectState = 0;
    }

    /** 0 P2P, 1 relay, 2 LAN; -1 before a session was checked. */
    public int getConnectMode() {
        return sessionMode;
    }

    public void setRecordListener(RecordListener listener) {
        this.recordListener = listener;
    }

    public void setNotifyListener(NotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setFrameEndListener(FrameEndListener listener) {
        this.frameEndListener = listener;
    }

    public void setLiveInfoListener(RealLiveInfoInterface listener) {
        this.liveInfoListener = listener;
    }

    /**
     * Frames are dropped until the next key frame; setStreamEnabled(true) sets this as well.
     */
    public void setSkipUntilTarget(boolean skip) {
        this.skipUntilKey = skip;
    }

    public void setDeviceInfo(String ssid, int encrypt, int mode, int b, int c, int d) {
        this.ssid = ssid;
        this.encrypt = encrypt;
        this.netMode = mode;
        this.netParamB = b;
        this.netParamC = c;
        this.netParamD = d;
    }

    /**
     * Used as the frame rate of MP4 video; zero or less is written as 15.
     */
    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setPlaySpeed(int speed) {
        this.playSpeed = speed;
    }

    public void setAudioGain(int gain) {
        this.audioGain = gain;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    // ------------------------------------------------------------------ video

    @Override
    public void setPlaying(boolean playing, int channel) {
        // The parent's state is updated first; video receive then follows playing.
        super.setPlaying(playing, channel);
        setStreamEnabled(playing);
    }

    @Override
    public void stopPlaying(boolean keepPlaying, Handler handler, byte option1, byte option2) {
        super.stopPlaying(keepPlaying, handler, option1, option2);
        // keepPlaying true keeps the video thread reading after the parent stops.
        setStreamEnabled(keepPlaying);
    }

    /** Video receive on or off; frames go to the frame queue of IpCamPlayer. */
    public void setStreamEnabled(boolean enabled) {
        // Disabling only clears the flag; the thread exits once its current 50 ms read returns.
        videoOn = enabled;
        if (enabled) {
            skipUntilKey = true;
            startVideoThread();
        }
    }

    /**
     * Synchronized with the isAlive check so only one video thread exists; switching off and
     * quickly on again keeps the old thread, which sees videoOn true again and carries on.
     */
    private synchronized void startVideoThread() {
        if (videoThread != null && videoThread.isAlive()) {
            return;
        }
        videoThread = new Thread() {
            @Override
            public void run() {
                // maxFrameSize is read once, when the thread starts; the buffer holds at least 64
                // KiB of data plus one head.
                byte[] buf = new byte[Math.max(maxFrameSize, 64 * 1024) + AVFrameHead.SIZE];
                int[] size = new int[1];
                while (videoOn) {
                    int sid = session;
                    if (sid < 0) {
                        sleepMs(100);
                        continue;
                    }
                    size[0] = buf.length;
                    // A failed or short read still calls report, so the listener keeps getting a
                    // figure each second (fps 0) while no video arrives.
                    if (PPCS_APIs.PPCS_Read(sid, CH_VIDEO, buf, size, 50) != 0 || size[0] < AVFrameHead.SIZE) {
                        report();
                        continue;
                    }
                    AVFrameHead head = new AVFrameHead(buf);
                    // A head followed by no data marks the end of a played-back recording rather
                    // than a frame.
                    int length = size[0] - AVFrameHead.SIZE;
                    if (length <= 0) {
                        // End of a played-back recording.
                        FrameEndListener l = frameEndListener;
                        if (l != null) {
                            l.onFrameEnd();
                        }
                        continue;
                    }
                    // Head flag 1 marks a key frame.
                    boolean key = head.getFlag() == 1;
                    if (skipUntilKey && !key) {
                        continue;
                    }
                    skipUntilKey = false;
                    // The data is copied out because buf is overwritten by the next read.
                    FrameData frame = new FrameData(0, length);
                    System.arraycopy(buf, AVFrameHead.SIZE, frame.data, 0, length);
                    frame.dataLength = length;
                    frame.keyFrame = key;
                    frame.channelId = 0;
                    frame.header.fillFromHead(head);
                    frame.header.dataSize = length;
                    frameQueue.offer(frame);
                    if (mp4Recording) {
                        // The MP4 file gets the same frame data, at fps, or at 15 when fps is 0 or
                        // less.
                        MP4Util.mp4VEncode(frame.data, length, fps <= 0 ? 15 : fps);
                    }
                    frameCount++;
                    byteCount += length;
                    // The viewer count is taken from the latest head, not summed.
                    onlineCount = head.getOnlineNum();
                    report();
                }
            }
        };
        videoThread.start();
    }

    /** Once a second: frames, viewers and kbit/s of the last second. */
    private void report() {
        // Only the video thread calls this, so the counters need no lock. The window is at least
        // 1000 ms: 30 frames and 262,144 bytes give onUpdateFpsAndOnlines(30, viewers, 2048),
        // since 262,144 / 1024 = 256 KiB and 256 × 8 = 2048. Integer division turns 1000 bytes
        // into 0 kbit/s.
        long now = System.currentTimeMillis();
        if (now - lastReport < 1000) {
            return;
        }
        lastReport = now;
        RealLiveInfoInterface l = liveInfoListener;
        if (l != null) {
            l.onUpdateFpsAndOnlines(frameCount, onlineCount, (byteCount / 1024) * 8);
        }
        frameCount = 0;
        byteCount = 0;
    }

    // ------------------------------------------------------------------ audio

    /** Device sound to the speaker (G.711 A-law decoded to 8 kHz PCM). */
    public void setAudioPlayback(boolean enabled) {
        // Disabling only clears the flag; the thread releases the audio track itself on its way
        // out.
        audioPlayback = enabled;
        if (!enabled) {
            return;
        }
        synchronized (this) {
            if (playbackThread != null && playbackThread.isAlive()) {
                return;
            }
            playbackThread = new Thread() {
                @Override
                public void run() {
                    // Each A-law byte decodes to one 16-bit sample, so the PCM buffer is twice the
                    // size of the receive buffer.
                    byte[] buf = new byte[4096];
                    byte[] pcm = new byte[8192];
                    int[] size = new int[1];
                    while (audioPlayback) {
                        int sid = session;
                        size[0] = buf.length;
                        // A message must carry data after its head; the loop sleeps only when
                        // there is no session, and otherwise the read timeout paces it.
                        if (sid < 0 || PPCS_APIs.PPCS_Read(sid, CH_AUDIO, buf, size, 50) != 0 || size[0] <= AVFrameHead.SIZE) {
                            if (sid < 0) {
                                sleepMs(100);
                            }
                            continue;
                        }
                        AVFrameHead head = new AVFrameHead(buf);
                        if (head.getCodecID() != CODEC_G711A) {
                            continue;
                        }
                        byte[] alaw = new byte[size[0] - AVFrameHead.SIZE];
                        System.arraycopy(buf, AVFrameHead.SIZE, alaw, 0, alaw.length);
                        int n = MP4Util.decodeG711A(pcm, pcm.length, alaw, alaw.length);
                        // Audio output is opened at the first decoded frame; if the start fails,
                        // the frame is dropped and the start is tried again on the next one.
                        if (!audioReady && !startAudio(8000, 0, 1, CODEC_G711A)) {
                            continue;
                        }
                        if (audioTrack != null) {
                            audioTrack.write(pcm, 0, n);
                        }
                        if (mp4Recording) {
                            // Decoded PCM also goes to the MP4 file, at 8000 Hz to match playback.
                            MP4Util.mp4AEncode(pcm, n, 8000);
                        }
                    }
                    // The track is released when the loop ends, so the next enable opens a fresh
                    // one.
                    stopTrack();
                }
            };
            playbackThread.start();
        }
    }

    /**
     * audioReady is cleared so that startAudio runs again on the next playback.
     */
    private synchronized void stopTrack() {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
                audioTrack.release();
            } catch (Exception e) {
                Log.i(TAG, "audio stop: " + e);
            }
            audioTrack = null;
        }
        audioReady = false;
    }

    /** Microphone to the device: 8 kHz PCM encoded as G.711 A-law, 20 ms a message. */
    public void setAudioRecording(boolean enabled) {
        // Disabling only clears the flag; the thread stops and releases the recorder after its
        // current read.
        audioRecording = enabled;
        if (!enabled) {
            return;
        }
        synchronized (this) {
            if (talkThread != null && talkThread.isAlive()) {
                return;
            }
            talkThread = new Thread() {
                @Override
                public void run() {
                    // The buffer is at least 640 bytes, which is 40 ms of 16-bit mono audio at 8
                    // kHz (16,000 bytes a second).
                    int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    AudioRecord recorder = EchoCancel.createAudioRecorder(8000, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 640));
                    // Without a recorder the flag is cleared and the thread ends, so a later
                    // enable can try again.
                    if (recorder == null) {
                        Log.i(TAG, "no microphone");
                        audioRecording = false;
                        return;
                    }
                    recorder.startRecording();
                    // 320 bytes are 160 samples, 20 ms at 8 kHz, which encode to 160 A-law bytes.
                    byte[] pcm = new byte[320];
                    byte[] alaw = new byte[160];
                    while (audioRecording) {
                        int n = recorder.read(pcm, 0, pcm.length);
                        int sid = session;
                        // The microphone is still read without a session; that audio is discarded
                        // and the loop waits 20 ms.
                        if (n <= 0 || sid < 0) {
                            sleepMs(20);
                            continue;
                        }
                        int len = MP4Util.encodeG711A(alaw, alaw.length, pcm, n);
                        // The head carries the codec, the encoded length and the send time in
                        // milliseconds cut to 32 bits.
                        byte[] head = new AVFrameHead(CODEC_G711A, 0, 0, len, System.currentTimeMillis() & 0xffffffffL).toByteArray();
                        byte[] msg = new byte[head.length + len];
                        System.arraycopy(head, 0, msg, 0, head.length);
                        System.arraycopy(alaw, 0, msg, head.length, len);
                        // The write result is not checked; a failed write loses that 20 ms of
                        // audio.
                        PPCS_APIs.PPCS_Write(sid, CH_AUDIO, msg, msg.length);
                    }
                    // stop may throw; release still runs after it.
                    try {
                        recorder.stop();
                    } catch (Exception e) {
                        Log.i(TAG, "recorder stop: " + e);
                    }
                    recorder.release();
                }
            };
            talkThread.start();
        }
    }

    // ------------------------------------------------------------------ MP4 and downloads

    /** Writes the received video to an MP4 file; onInitMp4Res gets 1 when the file was opened. */
    public void startRecording(boolean enabled, String path, int width, int height) {
        if (enabled) {
            // The MP4 audio rate of 8000 matches the PCM that the playback thread feeds in.
            int result = MP4Util.initMp4Encoder(path, width, height, 8000, 0);
            // Only result 1 turns recording on; the video and playback threads check this flag for
            // every frame.
            mp4Recording = result == 1;
            RealLiveInfoInterface l = liveInfoListener;
            if (l != null) {
                l.onInitMp4Res(result);
            }
        } else if (mp4Recording) {
            mp4Recording = false;
            MP4Util.closeMp4Encoder();
        }
    }

    /**
     * Saves the file the device is sending (after its reply to a download request) at path; a
     * name without an extension gets ".mp4". false stops saving.
     */
    public void startDownloadRecord(boolean start, String path) {
        if (!start) {
            // The running download sees the flag on its next loop (within 200 ms), deletes its
            // partial file and, because the stop was asked for, reports nothing unless the device
            // had already sent status 2.
            downloading = false;
            return;
        }
        if (path == null) {
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        // Only the last path segment is checked: "/sd/rec/0101" becomes "/sd/rec/0101.mp4", and
        // "/sd/v1.2/clip" also gets ".mp4", because "clip" has no dot.
        final String target = name.indexOf('.') < 0 ? path + ".mp4" : path;
        synchronized (this) {
            // A download still running is asked to stop and is waited on for up to 1 s, because
            // both threads share the downloading flag.
            if (downloadThread != null && downloadThread.isAlive()) {
                downloading = false;
                try {
                    downloadThread.join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            downloading = true;
            downloadThread = new Thread() {
                @Override
                public void run() {
                    download(target);
                }
            };
            downloadThread.start();
        }
    }

    /**
     * Runs on the download thread, and every RecordListener call below is made on that thread too.
     */
    private void download(String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        int status = -1;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[32 * 1024];
            int[] size = new int[1];
            // Reset on each message received; 15 s without data ends the download as a failure.
            long idleSince = System.currentTimeMillis();
            while (downloading) {
                int sid = session;
                size[0] = buf.length;
                // Without a session the read is skipped and the loop below breaks at once.
                int r = sid < 0 ? PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE : PPCS_APIs.PPCS_Read(sid, CH_FILE, buf, size, 200);
                // A message needs at least its 4-byte status.
                if (r != 0 || size[0] < 4) {
                    if (sid < 0 || System.currentTimeMillis() - idleSince > 15000) {
                        break;
                    }
                    continue;
                }
                idleSince = System.currentTimeMillis();
                int chunkStatus = ByteUtils.readInt(buf, 0);
                int length = size[0] - 4;
                // The final chunk's data is written too, before its status ends the loop.
                out.write(buf, 4, length);
                if (length > 0 && recordListener != null) {
                    recordListener.onDownloadProgress(length);
                }
                // Status 0 means more will follow; 1 is the last chunk, 2 a stop by the device,
                // and any other non-zero value also ends the loop and counts as a failure.
                if (chunkStatus != 0) {
                    status = chunkStatus;
                    break;
                }
            }
        } catch (IOException e) {
            Log.i(TAG, "download " + path + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.i(TAG, "close " + path + ": " + e);
                }
            }
        }
        // false here means startDownloadRecord(false, ...) ended the loop.
        boolean wanted = downloading;
        downloading = false;
        RecordListener l = recordListener;
        // Only status 1 keeps the file, and it is reported with result 0.
        if (status == 1) {
            if (l != null) {
                l.onDownloadComplete(0, path);
            }
        } else {
            // Otherwise the partial file is deleted. A device stop gets onDownloadStopped(2); a
            // timeout, a lost session or a write error gets onDownloadComplete(-1) unless the user
            // asked for the stop.
            file.delete();
            if (l != null && status == 2) {
                l.onDownloadStopped(status);
            } else if (l != null && wanted) {
                l.onDownloadComplete(-1, path);
            }
        }
    }

    /**
     * The interrupt flag is restored, but the loops test their own flags rather than the
     * interrupt, so they keep running.
     */
    private static void sleepMs(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Little-endian, as ByteUtils.readInt reads it. */
    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }
}
