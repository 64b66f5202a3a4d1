// Stand-in for the TUTK IOTC P2P SDK: sessions to devices, backed by the fake devices of
// stub.device (stubs/devices.txt). Session ids are this class's own numbers.
package com.tutk.IOTC;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stub.device.DeviceSession;
import stub.device.FakeDevice;
import stub.device.FakeDevices;

public class IOTCAPIs {
    /** Returned for a UID no device has. */
    public static final int IOTC_ER_UNLICENSE = -10;
    /** Returned for a known device that is offline. */
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_SESSION_CLOSED = -22;

    private static final AtomicInteger nextSid = new AtomicInteger(0);
    private static final Map<Integer, DeviceSession> sessions = new ConcurrentHashMap<>();
    private static final Map<Integer, AtomicInteger> freeChannels = new ConcurrentHashMap<>();

    /** Version 1.0.0.0 (one byte per part, high to low). */
    public static int IOTC_Get_Version(int[] version) {
        if (version != null && version.length > 0) {
            version[0] = 0x01000000;
        }
        return 0;
    }

    /** Loads the fake devices, so they answer LAN searches from then on. */
    public static int IOTC_Initialize2(int udpPort) {
        FakeDevices.all();
        return 0;
    }

    /** A free session id for IOTC_Connect_ByUID_Parallel. */
    public static int IOTC_Get_SessionID() {
        return nextSid.getAndIncrement();
    }

    /** Connects session id sid to the device uid; returns sid, or a negative error. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        FakeDevice device = FakeDevices.get(uid);
        if (device == null) {
            return IOTC_ER_UNLICENSE;
        }
        DeviceSession session = device.openSession(false);
        if (session == null) {
            return IOTC_ER_DEVICE_OFFLINE;
        }
        sessions.put(sid, session);
        freeChannels.put(sid, new AtomicInteger(1));
        return sid;
    }

    /**
     * Does nothing here, while the SDK sends wake-up packets to a sleeping device with this UID.
     */
    public static void IOTC_WakeUp_WakeDevice(String uid) {
    }

    public static int IOTC_Session_Close(int sid) {
        DeviceSession s = sessions.remove(sid);
        freeChannels.remove(sid);
        if (s != null) {
            s.close();
        }
        return 0;
    }

    /** Stops a connect in progress; connects here finish at once, so it only frees the id. */
    public static int IOTC_Connect_Stop_BySID(int sid) {
        return 0;
    }

    /** 0 while the session is open (info.Mode = 2, LAN), else a negative error. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        DeviceSession s = sessions.get(sid);
        if (s == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!s.isOpen()) {
            return IOTC_ER_SESSION_CLOSED;
        }
        if (info != null) {
            info.Mode = 2;
        }
        return 0;
    }

    /** An av channel not used yet on this session (1, 2, ...). */
    public static int IOTC_Session_Get_Free_Channel(int sid) {
        AtomicInteger next = freeChannels.get(sid);
        return next == null ? IOTC_ER_INVALID_SID : next.getAndIncrement();
    }

    /**
     * Devices on the LAN that are not set up yet (see FakeDevices.lanSearch); num[0] gets the count.
     * Answers after a short wait, not the whole timeout.
     */
    public static st_LanSearchInfo[] IOTC_Lan_Search(int[] num, int timeoutMs) {
        try {
            Thread.sleep(Math.min(300, Math.max(0, timeoutMs)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<FakeDevice> found = FakeDevices.lanSearch();
        st_LanSearchInfo[] out = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = new st_LanSearchInfo();
            byte[] uid = found.get(i).did.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
            System.arraycopy(uid, 0, out[i].UID, 0, Math.min(uid.length, out[i].UID.length));
        }
        if (num != null && num.length > 0) {
            num[0] = out.length;
        }
        return out;
    }

    static DeviceSession session(int sid) {
        return sessions.get(sid);
    }
}
