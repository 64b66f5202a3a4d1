// Stand-in for one camera/doorbell device: its state (password, name, cameras, sensors, settings,
// event and SD recordings) and its answers to the app's IO-control commands (table in Commands).
package stub.device;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class FakeDevice {

    static final int CODEC_H264 = 78;
    static final int CODEC_G711A = 138;
    static final byte G711A_SILENCE = (byte) 0xD5;
    static final int LIVE_FPS = 10;
    static final int PLAYBACK_FPS = 10;
    static final int EVENT_CLIP_SECONDS = 30;
    static final int EVENT_CLIP_BYTES = 200 * 1024;
    static final int RECORDING_SECONDS = 60;
    static final int RECORDING_MB = 1;

    public final String did;
    public final String typeCode;
    /** 1 for a did of three '-' separated parts (PPCS family, StreamPlayer), else 0 (IOTC, CameraStream). */
    public final int family;

    private volatile String password;
    private volatile String name;
    private volatile boolean online = true;
    private volatile boolean everConnected;
    private final AtomicLong talkBytes = new AtomicLong();
    private final List<DeviceSession> sessions = new CopyOnWriteArrayList<>();

    /** Settings the app writes and reads back, by key. */
    final Map<String, Integer> settings = new ConcurrentHashMap<>();
    final Map<String, byte[]> blobs = new ConcurrentHashMap<>();
    final List<Camera> cameras = new CopyOnWriteArrayList<>();
    final List<Sensor> sensors = new CopyOnWriteArrayList<>();
    final Map<String, List<Timer>> timers = new ConcurrentHashMap<>();
    final List<Event> events = new CopyOnWriteArrayList<>();
    final List<Recording> recordings = new CopyOnWriteArrayList<>();
    final List<String> wifiNetworks = new ArrayList<>();

    FakeDevice(String did, String password, String typeCode, String name) {
        this.did = did;
        this.password = password;
        this.typeCode = typeCode;
        this.name = name;
        this.family = did.split("-").length == 3 ? 1 : 0;
        resetSettings();
        cameras.add(new Camera(0, "Camera1"));
        cameras.add(new Camera(1, "Camera2"));
        sensors.add(new Sensor(13, "SK0000000001", "Socket1"));
        sensors.add(new Sensor(5, "DR0000000001", "Door1"));
        sensors.add(new Sensor(14, "SR0000000001", "Siren1"));
        wifiNetworks.add("HomeNet");
        wifiNetworks.add("Office");
        wifiNetworks.add("Guest");
        makeHistory(System.currentTimeMillis());
    }

    void resetSettings() {
        settings.clear();
        blobs.clear();
        settings.put("volume0", 2);
        settings.put("volume1", 2);
        settings.put("pushVideo", 1);
        settings.put("pushCall", 1);
        settings.put("ringtone", 1);
        settings.put("calling", 1);
        settings.put("pir", 1);
        settings.put("recDuration", 10);
        settings.put("recQuality", 1);
        settings.put("light", 0);
        settings.put("tzOffset", java.util.TimeZone.getDefault().getRawOffset() / 3600000);
        settings.put("dst", 0);
        settings.put("sdTotalMb", 29802);
        settings.put("sdFreeMb", 20480);
        settings.put("battery", 85);
        blobs.put("wifi", "HomeNet".getBytes(StandardCharsets.UTF_8));
    }

    /** Event clips over the last days (newest first) and SD recordings of the last week. */
    private void makeHistory(long now) {
        long second = now / 1000;
        for (int k = 0; k < 9; k++) {
            long at = second - k * 7L * 3600 - 15 * 60;
            Camera cam = cameras.get(k % cameras.size());
            events.add(new Event(at * 1000, k % 5, cam.channel, "/sd/event/" + at + ".mp4", cam.name));
        }
        Calendar c = Calendar.getInstance();
        for (int day = 0; day < 7; day++) {
            for (int hour : new int[]{8, 12, 20}) {
                c.setTimeInMillis(now);
                c.add(Calendar.DAY_OF_MONTH, -day);
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() < now) {
                    for (Camera cam : cameras) {
                        recordings.add(new Recording(cam.channel, c.getTimeInMillis() / 1000, 0));
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------ test hooks

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    /** Test hook: an offline device refuses connections and drops the open ones. */
    public void setOnline(boolean on) {
        online = on;
        if (!on) {
            closeAllSessions();
        }
    }

    /** A stored setting (see Commands for the keys), or null. */
    public Integer getSetting(String key) {
        return settings.get(key);
    }

    /**
     * Test hook: sets a stored setting, e.g. "firmwareUpdate" (what a 33046 check answers: 0 up
     * to date, 1/2/3 an upgrade of that kind is offered).
     */
    public void setSetting(String key, int value) {
        settings.put(key, value);
    }

    /** Bytes of audio the app has talked into this device. */
    public long talkBytes() {
        return talkBytes.get();
    }

    public int sessionCount() {
        return sessions.size();
    }

    /** Test hook: links of the open connections that are sending video now (live or played back). */
    public int videoStreams() {
        int n = 0;
        for (DeviceSession s : sessions) {
            for (DeviceLink l : s.links) {
                if (l.isOpen() && l.isVideoOn()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Test hook: the size of the video being sent, e.g. "1280x720" (stream type 1) or "640x360" (2); null when none. */
    public String videoSize() {
        for (DeviceSession s : sessions) {
            for (DeviceLink l : s.links) {
                if (l.isOpen() && l.isVideoOn()) {
                    return l.videoWidth() + "x" + l.videoHeight();
                }
            }
        }
        return null;
    }

    /** Test hook: links of the open connections that are sending the device's sound (listening). */
    public int audioStreams() {
        int n = 0;
        for (DeviceSession s : sessions) {
            for (DeviceLink l : s.links) {
                if (l.isOpen() && l.isAudioOn()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Test hook: a visitor rings at camera channel (call notice, evt 0, to PPCS connections). */
    public void notifyCall(int channel) {
        for (DeviceSession s : sessions) {
            if (s.ppcs && s.main() != null) {
                s.main().queueNotice(0, channel, new byte[0]);
            }
        }
    }

    /**
     * Test hook: the camera list changed (notice evt 2 to PPCS connections): int 0 @0, int 0 @4,
     * count @8, CamInfo records (48 bytes) from 12.
     */
    public void notifyCameraList() {
        for (DeviceSession s : sessions) {
            if (s.ppcs && s.main() != null) {
                s.main().queueNotice(2, 0, cameraListNotice());
            }
        }
    }

    /** Test hook: keeps only the first n cameras (0: the device announces an empty list). */
    public void keepCameras(int n) {
        while (cameras.size() > n) {
            cameras.remove(cameras.size() - 1);
        }
    }

    /** Test hook: the device gains a camera (on the next free channel). */
    public void addCamera(String name) {
        cameras.add(new Camera(cameras.size(), name));
    }

    /** The data of a camera-list notice (evt 2); also sent after each good login 16 (PPCS). */
    byte[] cameraListNotice() {
        byte[] list = Commands.camInfoList(this);
        byte[] data = new byte[8 + list.length];
        System.arraycopy(list, 0, data, 8, list.length);
        return data;
    }

    /** Test hook: the device sends an IO-control message by itself on every connection. */
    public void sendIoctl(int type, byte[] body) {
        for (DeviceSession s : sessions) {
            if (s.main() != null) {
                s.main().queueReply(type, body);
            }
        }
    }

    // ------------------------------------------------------------------ sessions

    /** Opens a connection, or null while the device is offline. */
    public DeviceSession openSession(boolean ppcs) {
        if (!online) {
            return null;
        }
        everConnected = true;
        DeviceSession s = new DeviceSession(this, ppcs);
        sessions.add(s);
        return s;
    }

    /** The password the app logs in with (avClientStart2, login 16). */
    public boolean checkPassword(String pw) {
        return pw != null && pw.equals(password);
    }

    void setPassword(String pw) {
        password = pw;
    }

    void setName(String n) {
        name = n;
    }

    boolean everConnected() {
        return everConnected;
    }

    void sessionClosed(DeviceSession s) {
        sessions.remove(s);
    }

    void closeAllSessions() {
        for (DeviceSession s : sessions) {
            s.close();
        }
        sessions.clear();
    }

    /** Connections that are receiving video: the viewer count in each frame (at least 1). */
    int viewers() {
        int n = 0;
        for (DeviceSession s : sessions) {
            for (DeviceLink l : s.links) {
                if (l.isVideoOn()) {
                    n++;
                    break;
                }
            }
        }
        return Math.max(1, n);
    }

    void talkReceived(int n) {
        talkBytes.addAndGet(n);
    }

    void handle(DeviceLink link, int type, byte[] body) {
        Commands.Handler h = Commands.TABLE.get(type);
        if (h != null) {
            h.handle(this, link, body);
        } else {
            System.err.println("stub.device " + did + ": no answer to IO-control " + type);
        }
    }

    void playbackEnded(DeviceSession s) {
        if (s.playback == null) {
            return;
        }
        s.playback = null;
        for (DeviceLink l : s.links) {
            l.endPlayback();
        }
        if (s.main() != null) {
            s.main().queueReply(795, Le.ints(7, 0));
        }
    }

    int streamWidth(int streamType) {
        return streamType == 2 ? 640 : 1280;
    }

    int streamHeight(int streamType) {
        return streamType == 2 ? 360 : 720;
    }

    int pictureLevel(boolean playback) {
        return playback ? 96 : 128;
    }

    /**
     * One frame of a plain grey picture: Annex-B start code, a NAL header (type 7 on key frames,
     * else 1), width and height (big-endian shorts), the grey level, then that level as filler.
     * It carries the framing the app's receive path checks; it is no decodable H.264. A key frame
     * is 512 bytes, a delta frame 256 (each fits one input buffer of the host's stand-in codec).
     */
    static byte[] picture(int width, int height, boolean key, int level) {
        byte[] b = new byte[key ? 512 : 256];
        b[3] = 1;
        b[4] = (byte) (key ? 0x67 : 0x41);
        b[5] = (byte) (width >> 8);
        b[6] = (byte) width;
        b[7] = (byte) (height >> 8);
        b[8] = (byte) height;
        for (int i = 9; i < b.length; i++) {
            b[i] = (byte) level;
        }
        return b;
    }

    /** The bytes of a stored file (event clip or SD recording): a text header, then frames. */
    byte[] fileContent(String what, int size) {
        byte[] out = new byte[size];
        byte[] head = ("stub.device file " + did + " " + what + "\n").getBytes(StandardCharsets.UTF_8);
        System.arraycopy(head, 0, out, 0, Math.min(head.length, size));
        int pos = head.length;
        int n = 0;
        while (pos < size) {
            byte[] frame = picture(1280, 720, n++ % 20 == 0, 96);
            int len = Math.min(frame.length, size - pos);
            System.arraycopy(frame, 0, out, pos, len);
            pos += len;
        }
        return out;
    }

    Camera camera(int channel) {
        for (Camera c : cameras) {
            if (c.channel == channel) {
                return c;
            }
        }
        return null;
    }

    Sensor sensor(byte[] id) {
        String key = Le.text(id, 0, 12);
        for (Sensor s : sensors) {
            if (s.id.equals(key)) {
                return s;
            }
        }
        return null;
    }

    static final class Camera {
        final int channel;
        volatile String name;
        volatile boolean online = true;
        volatile String password = "";

        Camera(int channel, String name) {
            this.channel = channel;
            this.name = name;
        }
    }

    static final class Sensor {
        final int kind;
        final String id;
        volatile String name;
        volatile int signal = 80;
        volatile int battery = 90;
        volatile int onOff = 1;
        volatile int linkCamera;
        volatile int preset;
        volatile byte[] linkSocket = new byte[20];
        volatile int socketActivated;
        volatile byte[] linkAlarm = new byte[20];
        volatile int sensitivity = 50;

        Sensor(int kind, String id, String name) {
            this.kind = kind;
            this.id = id;
            this.name = name;
        }
    }

    static final class Timer {
        final int id;
        volatile int time;
        volatile int switchState;
        volatile byte enable;
        volatile byte[] week;

        Timer(int id) {
            this.id = id;
        }
    }

    static final class Event {
        final long millis;
        final int type;
        final int camera;
        final String path;
        final String cameraName;

        Event(long millis, int type, int camera, String path, String cameraName) {
            this.millis = millis;
            this.type = type;
            this.camera = camera;
            this.path = path;
            this.cameraName = cameraName;
        }
    }

    static final class Recording {
        final int camera;
        final long startSeconds;
        final int type;

        Recording(int camera, long startSeconds, int type) {
            this.camera = camera;
            this.startSeconds = startSeconds;
            this.type = type;
        }
    }
}
