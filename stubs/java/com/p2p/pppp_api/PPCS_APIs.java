// Stand-in for the PPCS P2P SDK (device family 1, dids of three '-' parts), backed by the fake
// devices of stub.device (stubs/devices.txt). Besides the calls the library makes on start and
// exit, it offers the session I/O that com.ixrelor.ipcam.lib.stream.StreamPlayer uses: connect,
// check, close, and message-wise read/write on these channels of a session:
//   0 CH_CMD    IO-control: [int type][int length][body] both ways (requests in, replies out)
//   1 CH_VIDEO  video frames out: [AVFrameHead][data]; a head with data size 0 ends a playback
//   2 CH_AUDIO  audio out (device sound) and in (the app talking): [AVFrameHead][data]
//   3 CH_FILE   a file the device sends: [int status][data], status 0 more, 1 last piece, 2 stopped
//   4 CH_NOTICE device notices out: [int evt][int channel][data] (evt 0 call, 2 camera list)
// All integers little-endian. Session handles are this class's own numbers.
package com.p2p.pppp_api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stub.device.DeviceLink;
import stub.device.DeviceSession;
import stub.device.FakeDevice;
import stub.device.FakeDevices;

public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;
    public static final int ERROR_PPCS_BUFFER_TOO_SMALL = -20;

    public static final int CH_CMD = 0;
    public static final int CH_VIDEO = 1;
    public static final int CH_AUDIO = 2;
    public static final int CH_FILE = 3;
    public static final int CH_NOTICE = 4;

    private static volatile boolean initialized;
    private static final AtomicInteger nextHandle = new AtomicInteger(0);
    private static final Map<Integer, DeviceLink> sessions = new ConcurrentHashMap<>();

    /**
     * Starts the SDK; the init string (NUL-terminated) is not checked. Loads the fake devices, so
     * they answer LAN searches from then on.
     */
    public static int PPCS_Initialize(byte[] initString) {
        FakeDevices.all();
        initialized = true;
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Closes every session and stops the SDK. */
    public static int PPCS_DeInitialize() {
        initialized = false;
        for (Integer h : sessions.keySet()) {
            PPCS_Close(h);
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Aborts connects in progress; connects here finish at once, so nothing is pending. */
    public static int PPCS_Connect_Break() {
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Opens a session to the device did: its handle (>= 0) or a negative error. */
    public static int PPCS_Connect(String did, int enableLanSearch, int udpPort) {
        // Here enableLanSearch and udpPort are ignored and the connect returns at once; the PPCS
        // SDK uses them to choose LAN search, P2P or relay, and it waits for the device.
        if (!initialized) {
            return ERROR_PPCS_NOT_INITIALIZED;
        }
        FakeDevice device = FakeDevices.get(did);
        if (device == null || device.family != 1) {
            return ERROR_PPCS_INVALID_ID;
        }
        DeviceSession s = device.openSession(true);
        if (s == null) {
            return ERROR_PPCS_DEVICE_NOT_ONLINE;
        }
        int handle = nextHandle.getAndIncrement();
        sessions.put(handle, s.openLink(0));
        return handle;
    }

    /** 0 while the session is open, mode[0] = 2 (LAN; 0 P2P, 1 relay); else a negative error. */
    public static int PPCS_Check(int handle, int[] mode) {
        DeviceLink l = sessions.get(handle);
        if (l == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (!l.isOpen()) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        // The mode is always reported as LAN (2) here, whatever the link; the PPCS SDK's check
        // fills a session-info object with the real mode and addresses.
        if (mode != null && mode.length > 0) {
            mode[0] = 2;
        }
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Close(int handle) {
        DeviceLink l = sessions.remove(handle);
        if (l == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        l.session().close();
        return ERROR_PPCS_SUCCESSFUL;
    }

    /** Writes one message on CH_CMD or CH_AUDIO; the bytes written or a negative error. */
    public static int PPCS_Write(int handle, int channel, byte[] buf, int length) {
        DeviceLink l = sessions.get(handle);
        if (l == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (!l.isOpen()) {
            return ERROR_PPCS_SESSION_CLOSED_REMOTE;
        }
        if (buf == null || length < 0 || length > buf.length) {
            return ERROR_PPCS_INVALID_PARAMETER;
        }
        // Here one call must carry one whole message, which is parsed and handed to the fake
        // device; the PPCS SDK writes the bytes unchanged into the channel's stream.
        switch (channel) {
            case CH_CMD: {
                if (length < 8) {
                    return ERROR_PPCS_INVALID_PARAMETER;
                }
                int type = readInt(buf, 0);
                int size = Math.max(0, Math.min(readInt(buf, 4), length - 8));
                byte[] body = new byte[size];
                System.arraycopy(buf, 8, body, 0, size);
                l.request(type, body);
                return length;
            }
            case CH_AUDIO: {
                if (length < AVFrameHead.SIZE) {
                    return ERROR_PPCS_INVALID_PARAMETER;
                }
                byte[] data = new byte[length - AVFrameHead.SIZE];
                System.arraycopy(buf, AVFrameHead.SIZE, data, 0, data.length);
                l.talk(data, data.length);
                return length;
            }
            default:
                return ERROR_PPCS_INVALID_PARAMETER;
        }
    }

    /**
     * Reads the next message of a channel into buf; size[0] is the room in buf on entry and the
     * length read on return. Waits up to timeoutMs; ERROR_PPCS_TIME_OUT when nothing came.
     */
    public static int PPCS_Read(int handle, int channel, byte[] buf, int[] size, int timeoutMs) {
        DeviceLink l = sessions.get(handle);
        if (l == null) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        // Each call returns one whole message here, or BUFFER_TOO_SMALL when it does not fit the
        // room; the PPCS SDK reads the channel as a byte stream and waits for size[0] bytes.
        int room = Math.min(buf.length, size[0]);
        long until = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (true) {
            if (!l.isOpen()) {
                return ERROR_PPCS_SESSION_CLOSED_REMOTE;
            }
            byte[] msg = next(l, channel, room);
            if (msg != null) {
                if (msg.length > room) {
                    return ERROR_PPCS_BUFFER_TOO_SMALL;
                }
                System.arraycopy(msg, 0, buf, 0, msg.length);
                size[0] = msg.length;
                return ERROR_PPCS_SUCCESSFUL;
            }
            if (System.currentTimeMillis() >= until) {
                // Here a timeout sets the count to 0; the PPCS SDK leaves in size[0] the bytes it
                // had already read.
                size[0] = 0;
                return ERROR_PPCS_TIME_OUT;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                size[0] = 0;
                return ERROR_PPCS_USER_CONNECT_BREAK;
            }
        }
    }

    private static byte[] next(DeviceLink l, int channel, int room) {
        switch (channel) {
            case CH_CMD: {
                DeviceLink.Message m = l.pollReply();
                if (m == null) {
                    return null;
                }
                byte[] out = new byte[8 + m.body.length];
                writeInt(out, 0, m.type);
                writeInt(out, 4, m.body.length);
                System.arraycopy(m.body, 0, out, 8, m.body.length);
                return out;
            }
            case CH_VIDEO:
                return frame(l.pollVideo());
            case CH_AUDIO:
                return frame(l.pollAudio());
            case CH_FILE: {
                DeviceLink.Chunk c = l.pollFile(Math.max(1, room - 4));
                if (c == null) {
                    return null;
                }
                byte[] out = new byte[4 + c.data.length];
                writeInt(out, 0, c.status);
                System.arraycopy(c.data, 0, out, 4, c.data.length);
                return out;
            }
            case CH_NOTICE: {
                DeviceLink.Notice n = l.pollNotice();
                if (n == null) {
                    return null;
                }
                byte[] out = new byte[8 + n.data.length];
                writeInt(out, 0, n.evt);
                writeInt(out, 4, n.channel);
                System.arraycopy(n.data, 0, out, 8, n.data.length);
                return out;
            }
            default:
                return null;
        }
    }

    private static byte[] frame(DeviceLink.Frame f) {
        if (f == null) {
            return null;
        }
        byte[] head = new AVFrameHead(f.codec, f.flags, f.online, f.data.length, f.timestamp & 0xffffffffL).toByteArray();
        byte[] out = new byte[head.length + f.data.length];
        System.arraycopy(head, 0, out, 0, head.length);
        System.arraycopy(f.data, 0, out, head.length, f.data.length);
        return out;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
