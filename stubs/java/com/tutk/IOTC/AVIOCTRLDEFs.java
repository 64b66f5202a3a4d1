// Stand-in for the TUTK IOTC P2P SDK: the IO-control struct helpers (pure Java) the app calls.
// Written from the callers; every layout below is the one the fake device (stub.device) reads and
// writes. All integers are little-endian. Names are NUL-padded byte fields.
package com.tutk.IOTC;

import java.util.Calendar;

public class AVIOCTRLDEFs {

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    static int getInt(byte[] b, int off) {
        if (b == null || off + 4 > b.length) {
            return 0;
        }
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
    }

    /**
     * Copies src into a field of len bytes at off; longer input is cut, shorter is NUL-padded.
     */
    static void putBytes(byte[] b, int off, byte[] src, int len) {
        if (src != null) {
            System.arraycopy(src, 0, b, off, Math.min(len, src.length));
        }
    }

    static byte[] getBytes(byte[] b, int off, int len) {
        byte[] out = new byte[len];
        if (b != null && off < b.length) {
            System.arraycopy(b, off, out, 0, Math.min(len, b.length - off));
        }
        return out;
    }

    /** 8 bytes: int channel, 4 reserved. Used for 511, 768/769, 848/849. */
    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /**
     * Frame info, 16 bytes: short codec @0, flags @2, cam index @3, online count @4, 7 reserved,
     * int timestamp (ms) @12. flags: bit 0 stereo, bit 1 16-bit, bits 2.. sample-rate index
     * (0 = 8 kHz); for video 1 = key frame.
     */
    public static class SFrameInfo {
        public static final int SIZE = 16;

        public static byte[] parseContent(short codecId, byte flags, byte camIndex, byte onlineNum, int timestamp) {
            byte[] b = new byte[SIZE];
            putShort(b, 0, codecId);
            b[2] = flags;
            b[3] = camIndex;
            b[4] = onlineNum;
            putInt(b, 12, timestamp);
            return b;
        }
    }

    /**
     * Date and time, 8 bytes: short year @0, month (1-12) @2, day @3, weekday (1 = Sunday) @4,
     * hour @5, minute @6, second @7. The fields are the device's local wall-clock time, read in
     * this phone's time zone.
     */
    public static class STimeDay {
        public static final int SIZE = 8;
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;
        private final byte[] bytes;

        public STimeDay(byte[] data) {
            bytes = getBytes(data, 0, SIZE);
            year = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
            month = bytes[2];
            day = bytes[3];
            wday = bytes[4];
            hour = bytes[5];
            minute = bytes[6];
            second = bytes[7];
        }

        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            byte[] b = new byte[SIZE];
            putShort(b, 0, year);
            b[2] = (byte) month;
            b[3] = (byte) day;
            b[4] = (byte) wday;
            b[5] = (byte) hour;
            b[6] = (byte) minute;
            b[7] = (byte) second;
            return b;
        }

        /**
         * The time of the local-clock fields in this time zone.
         */
        static byte[] fromMillis(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            return parseContent(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }

        public long getTimeInMillis() {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(year, month - 1, day, hour, minute, second);
            return c.getTimeInMillis();
        }

        public byte[] toByteArray() {
            return bytes.clone();
        }

        /** "yyyy-MM-dd HH:mm:ss" of the fields. */
        public String getLocalTime() {
            return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
        }
    }

    /**
     * Event record, 100 bytes: STimeDay utctime @0, event type @8 (0 call, 1 motion, 2 message,
     * 3 unlock, 4 removal alarm), status @9 (1 = has a clip), 2 reserved, int camindex @12,
     * file path 64 @16, device name 20 @80. The download_* and event_file_* fields are the app's
     * own bookkeeping and not part of the record.
     */
    public static class SAvEvent2 {
        public static final int SIZE = 100;
        public byte[] utctime;
        public byte event;
        public byte status;
        public int camindex;
        public byte[] filepath;
        public String devname;
        public int download_status;
        public String event_file_download_path;
        public int event_file_download_size;
        public int event_file_all_size;

        public SAvEvent2(byte[] data) {
            utctime = getBytes(data, 0, STimeDay.SIZE);
            event = data != null && data.length > 8 ? data[8] : 0;
            status = data != null && data.length > 9 ? data[9] : 0;
            camindex = getInt(data, 12);
            filepath = getBytes(data, 16, 64);
            byte[] name = getBytes(data, 80, 20);
            int n = 0;
            while (n < name.length && name[n] != 0) {
                n++;
            }
            devname = new String(name, 0, n, java.nio.charset.StandardCharsets.UTF_8);
        }

        public static int getTotalSize() {
            return SIZE;
        }
    }

    /**
     * Wi-Fi access point, 36 bytes: ssid 32 @0, mode @32, enctype @33, signal 0-100 @34,
     * status @35 (0 none, 1 connected, 2 available).
     */
    public static class SWifiAp {
        public static final int SIZE = 36;
        public byte[] ssid;
        public byte mode;
        public byte enctype;
        public byte signal;
        public byte status;

        public SWifiAp(byte[] data) {
            ssid = getBytes(data, 0, 32);
            byte[] rest = getBytes(data, 32, 4);
            mode = rest[0];
            enctype = rest[1];
            signal = rest[2];
            status = rest[3];
        }

        public static int getTotalSize() {
            return SIZE;
        }
    }

    /** 832 request: 4 reserved bytes. Reply 833: int count @0, SWifiAp records from @4. */
    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** 834 request, 100 bytes: ssid 32 @0, password 64 @32, mode @96, enctype @97, 2 reserved. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] b = new byte[100];
            putBytes(b, 0, ssid, 32);
            putBytes(b, 32, password, 64);
            b[96] = mode;
            b[97] = enctype;
            return b;
        }
    }

    /**
     * 792 request, 24 bytes: int channel @0, STimeDay start @4, STimeDay end @12, event type @20
     * (0 = all), status @21, 2 reserved. Reply 793: int channel @0, int total @4, int count @8,
     * page index @12, end flag @13 (1 = last page), 2 reserved, SAvEvent2 records from @16.
     */
    public static class SMsgAVIoctrlListEventReq {
        public static byte[] parseConent(int channel, long startMillis, long endMillis, byte event, byte status) {
            byte[] b = new byte[24];
            putInt(b, 0, channel);
            System.arraycopy(STimeDay.fromMillis(startMillis), 0, b, 4, 8);
            System.arraycopy(STimeDay.fromMillis(endMillis), 0, b, 12, 8);
            b[20] = event;
            b[21] = status;
            return b;
        }
    }

    /**
     * 794 request, 84 bytes: int channel @0, int command @4 (0 pause/resume, 1 stop, 6 seek,
     * 16 start), int param @8 (seek seconds or event type), STimeDay @12, file path 64 @20.
     * Replies: 795 int command @0, int result/position @4; 1290 int 0 @0, width @4, height @8,
     * 0 @12, length in s @16; 1292 stopped; 795 command 7 at the end of the record.
     */
    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time, byte[] filepath) {
            byte[] b = new byte[84];
            putInt(b, 0, channel);
            putInt(b, 4, command);
            putInt(b, 8, param);
            putBytes(b, 12, time, 8);
            putBytes(b, 20, filepath, 64);
            return b;
        }
    }

    /** 33068 request, 76 bytes: int channel @0, STimeDay @4, file path 64 @12. Reply 33069: int size @0. */
    public static class SIoctrlDownloadFileReq {
        public static byte[] createBuff(int channel, byte[] utctime, byte[] filepath) {
            byte[] b = new byte[76];
            putInt(b, 0, channel);
            putBytes(b, 4, utctime, 8);
            putBytes(b, 12, filepath, 64);
            return b;
        }
    }

    /** 33070 request, 8 bytes: int channel @0. Reply 33071: int result @0. */
    public static class SIoctrlStopDownloadFileReq {
        public static byte[] createBuff(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /** 896 request, 8 bytes: int storage @0. Reply 897: int storage @0, result byte @4 (0 ok). */
    public static class SMsgAVIoctrlFormatExtStorageReq {
        public static byte[] parseContent(int storage) {
            byte[] b = new byte[8];
            putInt(b, 0, storage);
            return b;
        }
    }

    /** 1105 get request, 8 zero bytes. Reply 1106: the 24-byte name. */
    public static class SMsgAVIoctrlGetCameraNameReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /** 1107 request: name 24. Reply 1108: the name applied, 24 bytes. */
    public static class SNeoCamRenameReq {
        public static byte[] parseContent(byte[] name) {
            byte[] b = new byte[24];
            putBytes(b, 0, name, 24);
            return b;
        }
    }

    /** 818 request, 64 bytes: old password 32 @0, new password 32 @32 (UTF-8). Reply 819: int result @0. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPassword, String newPassword) {
            byte[] b = new byte[64];
            putBytes(b, 0, oldPassword.getBytes(java.nio.charset.StandardCharsets.UTF_8), 32);
            putBytes(b, 32, newPassword.getBytes(java.nio.charset.StandardCharsets.UTF_8), 32);
            return b;
        }
    }

    /** 33044 request, 8 bytes: int flag @0 (0 reboot, 1 factory reset). Reply 33045: int result @0. */
    public static class SMsgAVIoctrlSetResetReq {
        public static byte[] parseContent(int flag) {
            byte[] b = new byte[8];
            putInt(b, 0, flag);
            return b;
        }
    }

    /** 33046 request, 8 bytes: int flag @0 (0 check, 1 upgrade). Reply 33047: int result @0. */
    public static class SMsgAVIoctrlUpgradeReq {
        public static byte[] parseContent(int flag) {
            byte[] b = new byte[8];
            putInt(b, 0, flag);
            return b;
        }
    }

    /** 33048 request, 8 zero bytes. Reply 33049: int volume @0, int second volume @4. */
    public static class SMsgAVIoctrlGetVolumeReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    /** 33050 request, 8 bytes: int volume @0, int second volume @4; -1 leaves a value as it is. Reply 33051. */
    public static class SMsgAVIoctrlSetVolumeReq {
        public static byte[] parseContent(int volume, int volume2) {
            byte[] b = new byte[8];
            putInt(b, 0, volume);
            putInt(b, 4, volume2);
            return b;
        }
    }

    /**
     * Time zone, 276 bytes: int cbSize @0, int supported @4, int GMT offset (hours) @8, zone name
     * 256 @12, int device time (UTC seconds) @268, int daylight-saving flag @272.
     * 1137 request (all zero but cbSize), reply 1138 the same struct filled.
     */
    public static class SMsgAVIoctrlTimeZone {
        public static final int SIZE = 276;

        public static byte[] parseContent() {
            byte[] b = new byte[SIZE];
            putInt(b, 0, SIZE);
            return b;
        }
    }

    /** 1139 request: the SMsgAVIoctrlTimeZone struct with the values to set. Reply 1140: int result @0. */
    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int cbSize, int supported, int gmtDiff, byte[] zoneName, long utcSeconds, int dst) {
            byte[] b = new byte[SMsgAVIoctrlTimeZone.SIZE];
            putInt(b, 0, cbSize);
            putInt(b, 4, supported);
            putInt(b, 8, gmtDiff);
            putBytes(b, 12, zoneName, 256);
            putInt(b, 268, (int) utcSeconds);
            putInt(b, 272, dst);
            return b;
        }
    }

    /** 804 request, 8 bytes: int channel @0, int sensitivity 0-100 @4. Reply 805: int result @0. */
    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            putInt(b, 4, sensitivity);
            return b;
        }
    }

    /** 806 request, 8 bytes: int channel @0. Reply 807: int result @0, int sensitivity @4. */
    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /** 33090 request, 8 bytes: int level @0. Reply 33091: int result @0. */
    public static class SMsgAVIoctrlSetPirSensitivityReq {
        public static byte[] createBuff(int level) {
            byte[] b = new byte[8];
            putInt(b, 0, level);
            return b;
        }
    }

    /** 33094 request, 8 bytes: int duration @0, int quality @4; -1 leaves a value. Reply 33095. */
    public static class SMsgAVIoctrlSetRecordSettingsReq {
        public static byte[] createBuff(int duration, int quality) {
            byte[] b = new byte[8];
            putInt(b, 0, duration);
            putInt(b, 4, quality);
            return b;
        }
    }

    /** 33098 request, 8 bytes: int mode @0. Reply 33099: int result @0. */
    public static class SMsgAVIoctrlSetLightReq {
        public static byte[] createBuff(int mode) {
            byte[] b = new byte[8];
            putInt(b, 0, mode);
            return b;
        }
    }

    /** 33076 request, 24 bytes: int channel @0, int PIN length @4, PIN 16 @8. Reply 33077: int result @0. */
    public static class SMsgAVIoctrlSetOpenLockReq {
        public static byte[] createBuff(int channel, int length, byte[] pin) {
            return lockStruct(channel, length, pin);
        }
    }

    /** 33100 request, same layout as 33076 with the new PIN. Reply 33101: int result @0. */
    public static class SMsgAVIoctrlSetLockPwdReq {
        public static byte[] createBuff(int channel, int length, byte[] pin) {
            return lockStruct(channel, length, pin);
        }
    }

    static byte[] lockStruct(int channel, int length, byte[] pin) {
        byte[] b = new byte[24];
        putInt(b, 0, channel);
        putInt(b, 4, length);
        putBytes(b, 8, pin, 16);
        return b;
    }

    /** 33102 request, 8 bytes: int channel @0. Reply 33103: int channel @0, int seconds @4. */
    public static class SMsgAVIoctrlGetUnlockTimeReq {
        public static byte[] createBuff(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /** 33104 request, 8 bytes: int channel @0, int seconds @4. Reply 33105: int result @0. */
    public static class SMsgAVIoctrlSetUnlockTimeReq {
        public static byte[] createBuff(int channel, int seconds) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            putInt(b, 4, seconds);
            return b;
        }
    }

    /** 33112 request, 8 bytes: int channel @0. Reply 33113: int battery % @0, mode 16 @4, version 24 @20. */
    public static class SMsgAVIoctrlGetDevofcamInfoReq {
        public static byte[] createBuff(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /** 33114 request, 28 bytes: int channel @0, name 24 @4. Reply 33115: the name applied, 24 bytes. */
    public static class SMsgAVIoctrlSetDevofcamNameReq {
        public static byte[] parseContent(int channel, byte[] name) {
            byte[] b = new byte[28];
            putInt(b, 0, channel);
            putBytes(b, 4, name, 24);
            return b;
        }
    }

    /** 33288 request, 8 bytes: int channel @0. Reply 33289: channel byte @0, volume 0-2 byte @1, 2 reserved. */
    public static class SMsgAVIoctrlGetDoorbellVolumeReq {
        public static byte[] createBuff(int channel) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            return b;
        }
    }

    /** 33290 request, 8 bytes: int channel @0, volume byte @4. Reply 33291: int result @0. */
    public static class SMsgAVIoctrlSetDoorbellVolumeReq {
        public static byte[] createBuff(int channel, byte volume) {
            byte[] b = new byte[8];
            putInt(b, 0, channel);
            b[4] = volume;
            return b;
        }
    }

    /** 33280 request, 4 bytes: reserved byte @0. Reply 33281: video push byte @0, call push byte @1. */
    public static class SMsgAVIoctrlGetGatewayPushStatusReq {
        public static byte[] createBuff(byte reserved) {
            byte[] b = new byte[4];
            b[0] = reserved;
            return b;
        }
    }

    /** 33282 request, 4 bytes: video push @0, call push @1. Reply 33283: int result @0. */
    public static class SMsgAVIoctrlSetGatewayPushStatusReq {
        public static byte[] createBuff(byte video, byte call) {
            byte[] b = new byte[4];
            b[0] = video;
            b[1] = call;
            return b;
        }
    }

    /** 33284 request, 4 bytes: reserved byte @0. Reply 33285: ringtone byte @0, calling byte @1. */
    public static class SMsgAVIoctrlGetGatewayVolumeReq {
        public static byte[] createBuff(int reserved) {
            byte[] b = new byte[4];
            b[0] = (byte) reserved;
            return b;
        }
    }

    /** 33286 request, 4 bytes: ringtone @0, calling @1. Reply 33287: int result @0. */
    public static class SMsgAVIoctrlSetGatewayVolumeReq {
        public static byte[] createBuff(byte ringtone, byte calling) {
            byte[] b = new byte[4];
            b[0] = ringtone;
            b[1] = calling;
            return b;
        }
    }
}
