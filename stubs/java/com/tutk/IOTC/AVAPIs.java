// Stand-in for the TUTK IOTC P2P SDK: av channels of a session (IO-control, video, audio, talk),
// backed by the fake devices of stub.device. An av index is the id of a stub.device.DeviceLink.
package com.tutk.IOTC;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stub.device.DeviceLink;
import stub.device.DeviceSession;

public class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    private static final Map<Integer, DeviceLink> links = new ConcurrentHashMap<>();
    private static final Map<Integer, AtomicInteger> frameNumbers = new ConcurrentHashMap<>();

    public static int avInitialize(int maxChannels) {
        return 0;
    }

    /**
     * Opens av channel ch of session sid after checking the password; the av index, or -20009
     * for a wrong password, -20016 for a session that is gone.
     */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] serviceType,
                                     int ch, int[] resend) {
        DeviceSession s = IOTCAPIs.session(sid);
        if (s == null || !s.isOpen()) {
            return AV_ER_REMOTE_TIMEOUT_DISCONNECT;
        }
        if (!s.device.checkPassword(password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        DeviceLink link = s.openLink(ch);
        links.put(link.id, link);
        frameNumbers.put(link.id, new AtomicInteger(0));
        // Here serviceType and resend always come back as 0, not the values the device reports as
        // in the TUTK SDK.
        if (serviceType != null && serviceType.length > 0) {
            serviceType[0] = 0;
        }
        if (resend != null && resend.length > 0) {
            resend[0] = 0;
        }
        return link.id;
    }

    public static void avClientExit(int sid, int ch) {
    }

    public static void avClientStop(int avIndex) {
        DeviceLink l = links.remove(avIndex);
        frameNumbers.remove(avIndex);
        if (l != null) {
            l.session().closeLink(l);
        }
    }

    /**
     * Clears nothing here; the TUTK SDK empties the client's video buffer.
     */
    public static void avClientCleanVideoBuf(int avIndex) {
    }

    /**
     * Clears nothing here either, unlike the TUTK SDK, which empties the audio buffer.
     */
    public static void avClientCleanAudioBuf(int avIndex) {
    }

    /** Sends one IO-control request; the device answers through avRecvIOCtrl. */
    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int length) {
        DeviceLink l = links.get(avIndex);
        if (l == null) {
            return AV_ER_INVALID_SID;
        }
        if (!l.isOpen()) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        l.request(type, data == null ? new byte[0] : Arrays.copyOf(data, Math.max(0, Math.min(length, data.length))));
        return 0;
    }

    /**
     * The next IO-control message of the device on this av channel: its length, type[0] its
     * type; -20012 when none arrives within timeoutMs.
     */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int maxSize, int timeoutMs) {
        DeviceLink l = links.get(avIndex);
        if (l == null) {
            return AV_ER_INVALID_SID;
        }
        long until = System.currentTimeMillis() + Math.max(0, timeoutMs);
        while (true) {
            if (!l.isOpen()) {
                return AV_ER_SESSION_CLOSE_BY_REMOTE;
            }
            DeviceLink.Message m = l.pollReply();
            if (m != null) {
                if (m.body.length > Math.min(maxSize, buf.length)) {
                    return AV_ER_BUFPARA_MAXSIZE_INSUFF;
                }
                System.arraycopy(m.body, 0, buf, 0, m.body.length);
                type[0] = m.type;
                return m.body.length;
            }
            if (System.currentTimeMillis() >= until) {
                return AV_ER_DATA_NOREADY;
            }
            sleep();
        }
    }

    /**
     * The next video frame: its length, with the 16-byte frame info (AVIOCTRLDEFs.SFrameInfo) in
     * info; -20012 when none is due.
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] frameSize, int[] frameNo,
                                       byte[] info, int infoSize, int[] outBufSize, int[] outFrameNo) {
        DeviceLink l = links.get(avIndex);
        if (l == null) {
            return AV_ER_INVALID_SID;
        }
        if (!l.isOpen()) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        DeviceLink.Frame f = l.pollVideo();
        while (f != null && f.end) {
            // The end of a playback is told by IO-control 795 on this SDK.
            f = l.pollVideo();
        }
        if (f == null) {
            return AV_ER_DATA_NOREADY;
        }
        if (f.data.length > Math.min(bufSize, buf.length)) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(f.data, 0, buf, 0, f.data.length);
        fillInfo(f, info, infoSize);
        // Frame numbers are counted per av index from 0 here, not carried from the device as in
        // the TUTK SDK.
        int n = frameNumbers.get(avIndex).getAndIncrement();
        set(frameSize, f.data.length);
        set(outBufSize, f.data.length);
        set(frameNo, n);
        set(outFrameNo, n);
        return f.data.length;
    }

    /** The next audio frame (160 bytes of G.711 A-law, codec 138); -20012 when none is due. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] info, int infoSize, int[] frameNo) {
        DeviceLink l = links.get(avIndex);
        if (l == null) {
            return AV_ER_INVALID_SID;
        }
        DeviceLink.Frame f = l.pollAudio();
        if (f == null) {
            return AV_ER_DATA_NOREADY;
        }
        int n = Math.min(f.data.length, Math.min(bufSize, buf.length));
        System.arraycopy(f.data, 0, buf, 0, n);
        fillInfo(f, info, infoSize);
        AtomicInteger counter = frameNumbers.get(avIndex);
        set(frameNo, counter == null ? 0 : counter.getAndIncrement());
        return n;
    }

    /** Opens the talk channel ch (from IOTC_Session_Get_Free_Channel); its index for avSendAudioData. */
    public static int avServStart(int sid, byte[] account, byte[] password, int timeoutSec, int serviceType, int ch) {
        DeviceSession s = IOTCAPIs.session(sid);
        if (s == null || !s.isOpen()) {
            return AV_ER_INVALID_SID;
        }
        DeviceLink link = s.openTalkLink(ch);
        links.put(link.id, link);
        return link.id;
    }

    public static int avSendAudioData(int avIndex, byte[] data, int length, byte[] info, int infoLength) {
        DeviceLink l = links.get(avIndex);
        if (l == null) {
            return AV_ER_INVALID_SID;
        }
        // info and infoLength are ignored here; the TUTK SDK sends the frame info along with the
        // audio.
        l.talk(data, Math.min(length, data.length));
        return 0;
    }

    public static void avServStop(int avIndex) {
        avClientStop(avIndex);
    }

    private static void fillInfo(DeviceLink.Frame f, byte[] info, int infoSize) {
        if (info == null) {
            return;
        }
        byte[] fi = AVIOCTRLDEFs.SFrameInfo.parseContent((short) f.codec, (byte) f.flags, (byte) 0, (byte) f.online, f.timestamp);
        Arrays.fill(info, (byte) 0);
        System.arraycopy(fi, 0, info, 0, Math.min(fi.length, Math.min(infoSize, info.length)));
    }

    private static void set(int[] a, int v) {
        if (a != null && a.length > 0) {
            a[0] = v;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
