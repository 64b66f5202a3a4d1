/*
 * Gathers three independent concerns as static members: toasts sent to the main thread, text
 * decoding and emoji checks, and the little-endian builders and parsers of the device protocol.
 * Every request builder allocates a fresh fixed-size buffer through body(), writes its fields in
 * order and returns the backing array, so unwritten trailing bytes stay zero. Reply records read
 * at absolute offsets through wrap() and field(), so no buffer position moves and the reads may
 * come in any order. Each record's static size tells a caller how far to step between records
 * after the count in a list reply.
 */
package com.renmenix.easyringv3.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renmenix.easyringv3.adapter.ToastHelper;
import com.renmenix.easyringv3.bean.SensorBaseBean;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Toasts, byte-name decoding, and the bodies and records of the device IO-control protocol.
 *
 * Device protocol bodies (all integers little-endian, int = 4 bytes, short = 2 bytes). Unless a
 * builder says otherwise, its body is its arguments in order: int arguments as int32, byte
 * arguments as one byte, byte[] arguments as a fixed-size field padded with zeros (longer input
 * is cut to the field size), SdkTime as the 8-byte date-time below.
 *
 * Fixed field sizes: login password 32, sensor id 12, sensor name 20, sensor link id 20, channel
 * name 32, channel password 32, PacketBuilder fields 64 each, record schedule 336.
 *
 * Channel-only bodies (int32 ch @0, 4 bytes): AudioListenCommand (4/5), AudioStopCommand (4),
 * SpeakStopCommand (7), CameraListCommand (33110 / 1095), CameraStatusCommand (1298),
 * SensorListCommand (1075), SensorQuery0/5/6/7/13/14 (1061/1033/1047/1043/1075/1079),
 * ChannelEncoder (33106 / 1153), diskSizeParam (33108), recordQueryEncoder (1109),
 * RecordStopCmd (1586).
 *
 * SdkTime (8 bytes, UTC fields): year short @0, month byte @2 (1-12), day @3 (1-31), wday @4
 * (0 = Sunday), hour @5, minute @6, second @7.
 *
 * Records parsed from replies (each list reply: count int32 @0, records from @4):
 * CamInfo (48): index int @0, enabled int @4, channel int @8, name 24 @12, value int @36,
 * status int @40 (0 offline), reserved 4 @44.
 * CameraItem (92): channel int @0, name 32 @4, camId 32 @36, ip 20 @68, status byte @88,
 * reserved 3 @89.
 * Sensor record, all SensorInfo kinds (100): szDevID 12 @0, szDevName 20 @12, Signal int @32,
 * Battery int @36, SensorSwitch int @40, LinkCamera int @44, CamPreset int @48,
 * LinkSocket 20 @52, SocketActivated int @72, LinkAlarm 20 @76, sensitivity int @96.
 * TimingEntry (20): timerId int @0, time int @4, switchState int @8, enable byte @12 ('0'/'1'),
 * weekDays 7 @13 (Monday..Sunday, 1 = on).
 * RecordFile (8): startTime uint32 seconds @0, type byte @4 (0 alarm), reserved 3 @5.
 */
public class ToastUtil {

    /**
     * One shared instance, so showToast and cancel both act through the same ToastHelper.
     */
    private static final ToastHelper toastHelper = new ToastHelper();

    /**
     * Shows a short toast through the shared ToastHelper; safe from any thread.
     */
    public static void showToast(final Context context, final String text) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                toastHelper.showToast(context, null, text);
            }
        };
        // On the main thread the toast is shown at once. From any other thread it is posted to the
        // main looper, so it runs later, in queue order with other posts to that looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void cancel() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                toastHelper.cancelToast();
            }
        };
        // Uses the same dispatch as showToast, so a cancel posted from a worker runs after a show
        // that the same thread posted earlier.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * True if any code point is outside the BMP or in an emoji/symbol block.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        // The index walks UTF-16 chars, but codePointAt joins a surrogate pair into one code
        // point.
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            // Every supplementary code point counts, including non-emoji ones such as rare CJK
            // ideographs.
            if (cp > 0xFFFF) {
                return true;
            }
            Character.UnicodeBlock block = Character.UnicodeBlock.of(cp);
            if (block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS
                    || block == Character.UnicodeBlock.DINGBATS
                    || block == Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL
                    || block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS
                    || block == Character.UnicodeBlock.ARROWS
                    || block == Character.UnicodeBlock.VARIATION_SELECTORS
                    || cp == 0x00A9 || cp == 0x00AE || cp == 0x200D || cp == 0x203C
                    || cp == 0x2049 || cp == 0x20E3 || cp == 0x2122 || cp == 0x2139
                    || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299) {
                return true;
            }
            // Steps over one or two chars, so a surrogate pair is examined once.
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Decodes a zero-padded C string (UTF-8) up to the first 0 byte; null gives "".
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int len = 0;
        // Stops at the first 0 or at the end of the array: {0x41, 0x42, 0, 0x43} gives "AB", and
        // an array with no 0 is decoded whole. Malformed UTF-8 is replaced by U+FFFD rather than
        // throwing.
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }

    /**
     * This alias and the ten after it return bytesToString's result, so all of them share its
     * stop-at-zero and null-gives-"" rules.
     */
    public static String bytesToName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String readName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String decodeName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String formatName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String getDisplayName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String toDisplayName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String translate(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String getSensorKey(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String decodeDeviceId(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String formatDeviceName(byte[] bytes) {
        return bytesToString(bytes);
    }

    public static String decodeId(byte[] bytes) {
        return bytesToString(bytes);
    }

    /**
     * The name as part of a recording file name: '/' would make a directory and '_' would break
     * the "_<time>" split of the saved names, so both become '-'.
     */
    public static String toCamName(byte[] bytes) {
        // For example, the name "a/b_c" becomes "a-b-c".
        return bytesToString(bytes).replace('/', '-').replace('_', '-');
    }

    // ---------------------------------------------------------------- byte helpers

    private static ByteBuffer body(int size) {
        // Returns a fresh zero-filled buffer in little-endian order. Its array() is the whole
        // body, so a builder that writes fewer bytes than the size leaves zero padding at the end.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Writes src into a zero-padded field of the given size at the buffer's position. */
    private static void putField(ByteBuffer buf, byte[] src, int size) {
        // Always writes exactly size bytes. A 5-byte name in a 20-byte field gives those 5 bytes
        // and 15 zeros. A 25-byte name keeps its first 20 bytes with no terminating 0. Null gives
        // 20 zeros.
        byte[] field = new byte[size];
        if (src != null) {
            System.arraycopy(src, 0, field, 0, Math.min(src.length, size));
        }
        buf.put(field);
    }

    private static byte[] field(byte[] src, int offset, int size) {
        byte[] out = new byte[size];
        // Copies the bytes into a new array, so a record keeps no link to the reply buffer. Data
        // shorter than offset + size makes arraycopy throw.
        System.arraycopy(src, offset, out, 0, size);
        return out;
    }

    private static ByteBuffer wrap(byte[] data) {
        // Wraps without copying. Every read below uses an absolute index, so the position stays at
        // 0.
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] channelBody(int ch) {
        // The body shared by all channel-only commands: ch 1 gives the bytes 01 00 00 00.
        return body(4).putInt(ch).array();
    }

    // ---------------------------------------------------------------- enums

    /** Stream content selector of command 1: video 0, audio 1, both 2. */
    public static enum SioType {
        SIO_TYPE_ALL(2), SIO_TYPE_VIDEO(0), SIO_TYPE_AUDIO(1);

        private final int value;

        SioType(int value) {
            this.value = value;
        }

        /**
         * The protocol value differs from ordinal(): SIO_TYPE_ALL is declared first but sends 2.
         */
        public int getValue() {
            return value;
        }
    }

    /** First (main, HD) stream 1, second (sub) stream 2. */
    public static enum StreamType {
        STREAM_FIRST(1), STREAM_SECOND(2);

        private final int value;

        StreamType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** PTZ control codes of command 1308 (echoed as int @4 of reply 1309). */
    public static enum IoctrlCmd {
        /**
         * The declaration order does not follow the codes, so callers send getValue(), not
         * ordinal(): IOCTRL_PTZ_SET_POINT is ordinal 0 but code 7.
         */
        IOCTRL_PTZ_SET_POINT(7), IOCTRL_PTZ_LEFT(3), IOCTRL_PTZ_RIGHT(4), IOCTRL_PTZ_UP(1),
        IOCTRL_PTZ_DOWN(2), IOCTRL_PTZ_LEFT_RIGHT(5), IOCTRL_PTZ_UP_DOWN(6), IOCTRL_PTZ_STOP(0);

        private final int value;

        IoctrlCmd(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum CodecId {
        CODECID_A_G711_A(138);

        private final int value;

        CodecId(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // ---------------------------------------------------------------- login (16)

    /**
     * Login body (16): password 32 bytes @0, zero-padded (32 bytes). With flags: the same 32
     * bytes, notShared byte @32, notEnglish byte @33, 2 zero bytes (36 bytes).
     */
    public static class PasswordEncoder {
        public static byte[] encode(byte[] pw) {
            // A password of 32 or more bytes fills the whole field and has no terminating 0.
            ByteBuffer buf = body(32);
            putField(buf, pw, 32);
            return buf.array();
        }

        public static byte[] encodeWithFlags(byte[] pw, byte notShared, byte notEnglish) {
            ByteBuffer buf = body(36);
            putField(buf, pw, 32);
            // The two bytes after the flags stay zero from allocation.
            buf.put(notShared).put(notEnglish);
            return buf.array();
        }
    }

    /**
     * Both fields hold instances of a class with only static methods, so a call through either one
     * runs the same static encode.
     */
    public static final PasswordEncoder passwordEncoder = new PasswordEncoder();
    public static final PasswordEncoder passwordCodec = new PasswordEncoder();

    public static class LoginReq {
        public static byte[] create(byte[] pw) {
            return PasswordEncoder.encode(pw);
        }
    }

    // ---------------------------------------------------------------- live view

    /** 1: ch int @0, streamType int @4, sioType int @8 (12 bytes). */
    public static class StreamInitCommand {
        public static byte[] build(int streamType, int sioType, int ch) {
            // The argument order differs from the byte order: ch is written first, so build(1, 2,
            // 0) gives ch 0, stream type 1 and sio type 2.
            return body(12).putInt(ch).putInt(streamType).putInt(sioType).array();
        }
    }

    /** 3: ch int @0, mode int @4 (0 stop, 1 quality switch, 2 quick exit) (8 bytes). */
    public static class OutputModeCommand {
        public static byte[] build(int ch, int mode) {
            return body(8).putInt(ch).putInt(mode).array();
        }
    }

    /** 4 / 5: ch int @0. */
    public static class AudioListenCommand {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    public static class AudioStopCommand {
        public static byte[] build(int ch) {
            // This is the same 4-byte body as AudioListenCommand; only the command it is sent with
            // tells the device to stop.
            return AudioListenCommand.build(ch);
        }
    }

    /** 6: ch int @0, codecOrRate int @4, frameSize int @8, flag byte @12 (0 talk, 1 reject), 3 zero bytes (16 bytes). */
    public static class SpeakCommand {
        public static byte[] build(int ch, int codecOrRate, int frameSize, byte flag) {
            // After put(flag) the position is 13, and bytes 13 to 15 stay zero from allocation.
            return body(16).putInt(ch).putInt(codecOrRate).putInt(frameSize).put(flag).array();
        }
    }

    /** 7: ch int @0. */
    public static class SpeakStopCommand {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 33110 (doorbell) / 1095 (hub): ch int @0. */
    public static class CameraListCommand {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    public static class CamListReq {
        public static byte[] create(int ch) {
            return CameraListCommand.build(ch);
        }
    }

    /** 1298: ch int @0. */
    public static class CameraStatusCommand {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1314: ch int @0, mode int @4 (1 up-down, 2 left-right) (8 bytes). */
    public static class FlipCommand {
        public static byte[] build(int ch, int mode) {
            return body(8).putInt(ch).putInt(mode).array();
        }
    }

    /** 1308: ch int @0, cmd int @4 (IoctrlCmd), a int @8 (0 step, 1 hold), b int @12, c int @16 (20 bytes). */
    public static class PtzCommand {
        public static byte[] build(int ch, int cmd, int a, int b, int c) {
            return body(20).putInt(ch).putInt(cmd).putInt(a).putInt(b).putInt(c).array();
        }
    }

    /**
     * 1306: eight ints in argument order (32 bytes): a @0, ch @4, streamType @8, d @12, gop @16,
     * maxKbps @20, minKbps @24, fps @28.
     */
    public static class VideoParamsCommand {
        public static byte[] build(int a, int ch, int streamType, int d, int gop, int maxKbps, int minKbps, int fps) {
            // The argument order matches the byte order; a and d are written exactly as given.
            return body(32).putInt(a).putInt(ch).putInt(streamType).putInt(d).putInt(gop)
                    .putInt(maxKbps).putInt(minKbps).putInt(fps).array();
        }
    }

    // ---------------------------------------------------------------- sensors

    /** 1075: ch int @0. */
    public static class SensorListCommand {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1075 (sockets), as SensorListCommand. */
    public static class SensorQuery13 {
        public static byte[] build(int ch) {
            return SensorListCommand.build(ch);
        }
    }

    /** 1061 (SOS): ch int @0. */
    public static class SensorQuery0 {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1033 (door): ch int @0. */
    public static class SensorQuery5 {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1047 (smoke): ch int @0. */
    public static class SensorQuery6 {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1043 (PIR): ch int @0. */
    public static class SensorQuery7 {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1079 (siren): ch int @0. */
    public static class SensorQuery14 {
        public static byte[] build(int ch) {
            return channelBody(ch);
        }
    }

    /** 1093: id 12 @0, value int @12, type int @16 (20 bytes). */
    public static class SettingCommand {
        public static byte[] build(byte[] id, int value, int type) {
            ByteBuffer buf = body(20);
            // putField leaves the position at 12, so value and type follow directly at 12 and 16.
            putField(buf, id, 12);
            return buf.putInt(value).putInt(type).array();
        }
    }

    /** 1285: id 12 @0, type int @12 (16 bytes). */
    public static class DeleteSensorCommand {
        public static byte[] build(byte[] id, int type) {
            ByteBuffer buf = body(16);
            putField(buf, id, 12);
            return buf.putInt(type).array();
        }
    }

    /**
     * Sensor link body: id 12 @0, name 20 @12, cam int @32, preset int @36, socket 20 @40,
     * socketOn int @60, alarm 20 @64 (84 bytes); with sensitivity int @84 (88 bytes).
     */
    private static byte[] sensorLinkBody(byte[] id, byte[] name, int cam, int preset, byte[] socket,
                                         int socketOn, byte[] alarm, boolean withSensitivity, int sensitivity) {
        // Picks 84 or 88 bytes: the same link layout, followed by sensitivity only when
        // withSensitivity is true. Otherwise the sensitivity argument is ignored.
        ByteBuffer buf = body(withSensitivity ? 88 : 84);
        putField(buf, id, 12);
        putField(buf, name, 20);
        buf.putInt(cam).putInt(preset);
        putField(buf, socket, 20);
        buf.putInt(socketOn);
        putField(buf, alarm, 20);
        if (withSensitivity) {
            buf.putInt(sensitivity);
        }
        return buf.array();
    }

    /** 1041 (door): sensor link body, 84 bytes. */
    public static class UpdateSensorCommand {
        public static byte[] build(byte[] id, byte[] name, int cam, int preset, byte[] socket, int socketOn, byte[] alarm) {
            // Passes 0 for sensitivity, which is never written because withSensitivity is false.
            return sensorLinkBody(id, name, cam, preset, socket, socketOn, alarm, false, 0);
        }
    }

    /** 1063 (SOS): sensor link body, 84 bytes. */
    public static class AddSensorCommand {
        public static byte[] build(byte[] id, byte[] name, int cam, int preset, byte[] socket, int socketOn, byte[] alarm) {
            return sensorLinkBody(id, name, cam, preset, socket, socketOn, alarm, false, 0);
        }
    }

    /** 1049 (smoke): sensor link body + sensitivity, 88 bytes. */
    public static class SensorCommandFull {
        public static byte[] build(byte[] id, byte[] name, int cam, int preset, byte[] socket, int socketOn, byte[] alarm, int sensitivity) {
            return sensorLinkBody(id, name, cam, preset, socket, socketOn, alarm, true, sensitivity);
        }
    }

    /** 1045 (PIR): sensor link body + sensitivity, 88 bytes. */
    public static class UpdateSensorCommandEx {
        public static byte[] build(byte[] id, byte[] name, int cam, int preset, byte[] socket, int socketOn, byte[] alarm, int sensitivity) {
            return sensorLinkBody(id, name, cam, preset, socket, socketOn, alarm, true, sensitivity);
        }
    }

    /** 1578: sensor id 12 @0. */
    public static class TimingQueryEncoder {
        public static byte[] encode(byte[] sensorId) {
            ByteBuffer buf = body(12);
            putField(buf, sensorId, 12);
            return buf.array();
        }
    }

    /** 1580: sensor id 12 @0, TimingEntry record (20 bytes) @12 (32 bytes). */
    public static class TimingEncoder {
        public static byte[] encode(byte[] sensorId, TimingEntry entry) {
            // The body is 12 + 20 = 32 bytes.
            ByteBuffer buf = body(12 + TimingEntry.size());
            putField(buf, sensorId, 12);
            // timerId, time and switchState land at 12, 16 and 20. enable is a char cut to one
            // byte at 24, so the character '1' goes out as its ASCII code 0x31, not as the number
            // 1.
            buf.putInt(entry.timerId).putInt(entry.time).putInt(entry.switchState).put((byte) entry.enable);
            // weekDays fills bytes 25 to 31. An array shorter than 7 is zero-padded, and a null
            // one sends seven zeros.
            putField(buf, entry.weekDays, 7);
            return buf.array();
        }
    }

    /** 1582: sensor id 12 @0, timerId int @12 (16 bytes). */
    public static class TimingDeleteEncoder {
        public static byte[] encode(byte[] sensorId, int timerId) {
            ByteBuffer buf = body(16);
            putField(buf, sensorId, 12);
            return buf.putInt(timerId).array();
        }
    }

    /** 1077 (socket rename): id 12 @0, name 20 @12 (32 bytes). */
    public static class TimingNameEncoder {
        public static byte[] encode(byte[] id, byte[] name) {
            ByteBuffer buf = body(32);
            putField(buf, id, 12);
            putField(buf, name, 20);
            return buf.array();
        }
    }

    /** 1081 (siren rename): id 12 @0, name 20 @12 (32 bytes). */
    public static class SensorNameEncoder {
        public static byte[] encode(byte[] id, byte[] name) {
            ByteBuffer buf = body(32);
            putField(buf, id, 12);
            putField(buf, name, 20);
            return buf.array();
        }
    }

    // ---------------------------------------------------------------- host settings

    /** 33106 (system info) / 1153 (reboot): ch int @0. */
    public static class ChannelEncoder {
        public static byte[] encode(int ch) {
            return channelBody(ch);
        }
    }

    /**
     * This field and the other instance fields in this section hold objects of classes with only
     * static methods.
     */
    public static final ChannelEncoder channelEncoder = new ChannelEncoder();

    /** 1105 (set channel name): ch int @0, name 32 @4 (36 bytes). */
    public static class ChannelNameEncoder {
        public static byte[] encode(int ch, byte[] name) {
            // putInt leaves the position at 4, which is where the 32-byte name field starts.
            ByteBuffer buf = body(36).putInt(ch);
            putField(buf, name, 32);
            return buf.array();
        }
    }

    public static final ChannelNameEncoder channelNameEncoder = new ChannelNameEncoder();

    /** 1281 (channel password): ch int @0, password 32 @4 (36 bytes). */
    public static class ChannelPasswordEncoder {
        public static byte[] encode(int ch, byte[] pwd) {
            ByteBuffer buf = body(36).putInt(ch);
            putField(buf, pwd, 32);
            return buf.array();
        }
    }

    public static final ChannelPasswordEncoder channelPasswordEncoder = new ChannelPasswordEncoder();

    /** 33108 (SD card size): int @0. */
    public static class DiskSizeParam {
        public static byte[] encode(int storage) {
            // Reuses the 4-byte channel body to carry the storage number.
            return channelBody(storage);
        }
    }

    public static final DiskSizeParam diskSizeParam = new DiskSizeParam();

    /** 896 (format SD card): storage int @0, 4 zero bytes (8 bytes). */
    public static class FormatParam {
        public static byte[] encode(int storage) {
            // Writes 4 of the 8 bytes; the other 4 stay zero.
            return body(8).putInt(storage).array();
        }
    }

    public static final FormatParam formatParam = new FormatParam();

    /** 1310: mid 64 @0, na 64 @64, nb 64 @128 (192 bytes). */
    public static class PacketBuilder {
        public static byte[] build(byte[] mid, byte[] na, byte[] nb) {
            // Three 64-byte fields sit back to back. Each is cut or padded on its own, so a long
            // mid never spills into na.
            ByteBuffer buf = body(192);
            putField(buf, mid, 64);
            putField(buf, na, 64);
            putField(buf, nb, 64);
            return buf.array();
        }
    }

    // ---------------------------------------------------------------- recordings

    /** 1109: camId int @0. */
    public static class RecordQueryEncoder {
        public static byte[] encode(int camId) {
            return channelBody(camId);
        }
    }

    public static final RecordQueryEncoder recordQueryEncoder = new RecordQueryEncoder();

    /** 1111: camId int @0, mode int @4, quality int @8, schedule 336 @12 (7 days x 48 half-hours; 348 bytes). */
    public static class RecordSettingEncoder {
        public static byte[] encode(int camId, int mode, int quality, byte[] week336) {
            // The three ints fill bytes 0 to 11, and the schedule fills bytes 12 to 347. A null
            // schedule sends 336 zeros.
            ByteBuffer buf = body(348).putInt(camId).putInt(mode).putInt(quality);
            putField(buf, week336, 336);
            return buf.array();
        }
    }

    public static final RecordSettingEncoder recordSettingEncoder = new RecordSettingEncoder();

    /** 1287: type int @0, year int @4, month int @8 (1-12), ch int @12 (16 bytes). */
    public static class DayQueryCmd {
        public static byte[] build(int type, int year, int month, int ch) {
            // month is written as given; it is not converted from Calendar's 0-based month.
            return body(16).putInt(type).putInt(year).putInt(month).putInt(ch).array();
        }
    }

    /** 1113: camId int @0, from SdkTime 8 @4, to SdkTime 8 @12, type int @20 (24 bytes). */
    public static class RecordSearchCmd {
        public static byte[] build(int camId, SdkTime from, SdkTime to, int type) {
            ByteBuffer buf = body(24).putInt(camId);
            // Both from and to must be non-null, because toByteArray is called on each. They land
            // at 4 and 12, and type follows at 20.
            buf.put(from.toByteArray()).put(to.toByteArray());
            return buf.putInt(type).array();
        }
    }

    /** 1584: camId int @0, start SdkTime 8 @4 (12 bytes). */
    public static class RecordPlayCmd {
        public static byte[] build(int camId, SdkTime at) {
            // at must be non-null; its 8 bytes follow camId at 4.
            return body(12).putInt(camId).put(at.toByteArray()).array();
        }
    }

    /** 1586: camId int @0. */
    public static class RecordStopCmd {
        public static byte[] build(int camId) {
            return channelBody(camId);
        }
    }

    /**
     * Device date-time (8 bytes, UTC fields): year short @0, month @2 (1-12), day @3, wday @4
     * (0 = Sunday), hour @5, minute @6, second @7.
     */
    public static class SdkTime {
        public int year;
        public int month;
        public int day;
        public int wday;
        public int hour;
        public int minute;
        public int second;

        public SdkTime(long millis) {
            // The fields are read in UTC, so the device receives UTC wall-clock values rather than
            // local time.
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(millis);
            year = c.get(Calendar.YEAR);
            // Calendar months run 0 to 11, so adding 1 gives the protocol's 1 to 12.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the protocol's 0 =
            // Sunday range.
            wday = c.get(Calendar.DAY_OF_WEEK) - 1;
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);
        }

        public byte[] toByteArray() {
            // year is narrowed to a 16-bit short and every other field to one byte. Each fits its
            // range, for example a second from 0 to 59.
            return body(8).putShort((short) year).put((byte) month).put((byte) day).put((byte) wday)
                    .put((byte) hour).put((byte) minute).put((byte) second).array();
        }
    }

    // ---------------------------------------------------------------- reply records

    /** Doorbell camera (33111 / notify evt 2), 48 bytes. */
    public static class CamInfo {
        public int index;
        public int enabled;
        public int channel;
        public byte[] name = new byte[24];
        public int value;
        /**
         * This is not part of the record, and the byte constructor leaves it false.
         */
        public boolean playing;
        public int status;

        public CamInfo() {
        }

        public CamInfo(byte[] data) {
            ByteBuffer buf = wrap(data);
            // Reads are absolute, so the 4 reserved bytes at 44 are simply skipped. The data must
            // have at least 44 bytes for getInt(40).
            index = buf.getInt(0);
            enabled = buf.getInt(4);
            channel = buf.getInt(8);
            name = field(data, 12, 24);
            value = buf.getInt(36);
            status = buf.getInt(40);
        }

        public static int getSize() {
            return 48;
        }
    }

    /** Hub camera (1096), 92 bytes. */
    public static class CameraItem {
        public int channel;
        public byte[] name = new byte[32];
        public byte[] camId = new byte[32];
        public byte[] ip = new byte[20];
        public byte status;

        public CameraItem() {
        }

        public CameraItem(byte[] data) {
            // The data must have at least 89 bytes, because status is read at 88.
            channel = wrap(data).getInt(0);
            name = field(data, 4, 32);
            camId = field(data, 36, 32);
            ip = field(data, 68, 20);
            // status is the signed byte at 88; bytes 89 to 91 are not read.
            status = data[88];
        }

        public static int getSize() {
            return 92;
        }
    }

    /**
     * This is the record size for every SensorInfo kind; all six size methods return it.
     */
    private static final int SENSOR_RECORD_SIZE = 100;

    /** Fills the inherited SensorBaseBean fields from one 100-byte sensor record. */
    private static void readSensor(SensorBaseBean s, byte[] data) {
        ByteBuffer buf = wrap(data);
        // The byte-array fields are fresh copies from field(), so later changes to data do not
        // reach the bean.
        s.szDevID = field(data, 0, 12);
        s.szDevName = field(data, 12, 20);
        s.Signal = buf.getInt(32);
        s.Battery = buf.getInt(36);
        s.SensorSwitch = buf.getInt(40);
        s.LinkCamera = buf.getInt(44);
        s.CamPreset = buf.getInt(48);
        s.LinkSocket = field(data, 52, 20);
        s.SocketActivated = buf.getInt(72);
        s.LinkAlarm = field(data, 76, 20);
        // sensitivity at 96 is read for every kind, including those whose link command carries no
        // sensitivity.
        s.sensitivity = buf.getInt(96);
    }

    /** Socket (1076). */
    public static class SensorInfo extends SensorBaseBean {
        public SensorInfo(byte[] data) {
            readSensor(this, data);
        }

        public static int getSize() {
            return SENSOR_RECORD_SIZE;
        }

        public static int size() {
            return getSize();
        }
    }

    /** SOS (1062). */
    public static class SensorInfo0 extends SensorBaseBean {
        public SensorInfo0(byte[] data) {
            readSensor(this, data);
        }

        public static int size() {
            return SENSOR_RECORD_SIZE;
        }
    }

    /** Door (1040). */
    public static class SensorInfo5 extends SensorBaseBean {
        public SensorInfo5(byte[] data) {
            readSensor(this, data);
        }

        public static int size() {
            return SENSOR_RECORD_SIZE;
        }
    }

    /** Smoke (1048). */
    public static class SensorInfo6 extends SensorBaseBean {
        public SensorInfo6(byte[] data) {
            readSensor(this, data);
        }

        public static int size() {
            return SENSOR_RECORD_SIZE;
        }
    }

    /** PIR (1044). */
    public static class SensorInfo7 extends SensorBaseBean {
        public SensorInfo7(byte[] data) {
            readSensor(this, data);
        }

        public static int size() {
            return SENSOR_RECORD_SIZE;
        }
    }

    /** Siren (1080). */
    public static class SensorInfo14 extends SensorBaseBean {
        public SensorInfo14(byte[] data) {
            readSensor(this, data);
        }

        public static int size() {
            return SENSOR_RECORD_SIZE;
        }
    }

    /** Socket timer (1579), 20 bytes. */
    public static class TimingEntry implements Serializable {
        private static final long serialVersionUID = 1L;

        public char enable;
        public int time;
        public byte[] weekDays = new byte[7];
        public int switchState;
        public int timerId;

        public TimingEntry(byte[] data) {
            ByteBuffer buf = wrap(data);
            timerId = buf.getInt(0);
            time = buf.getInt(4);
            switchState = buf.getInt(8);
            // & 0xFF maps the byte to 0 to 255 before the char cast, so 0x31 gives '1' and a
            // negative byte does not turn into a char above 0xFF.
            enable = (char) (data[12] & 0xFF);
            // This is a copy of bytes 13 to 19, Monday first.
            weekDays = field(data, 13, 7);
        }

        public static int size() {
            return 20;
        }
    }

    /** SD recording (1120), 8 bytes. */
    public static class RecordFile {
        public long startTime;
        public byte type;

        public RecordFile(byte[] data) {
            // & 0xFFFFFFFFL reads the int as unsigned: the bytes FF FF FF FF give 4294967295, not
            // -1.
            startTime = wrap(data).getInt(0) & 0xFFFFFFFFL;
            // type is the signed byte at 4; the reserved bytes 5 to 7 are not read.
            type = data[4];
        }

        public static int size() {
            return 8;
        }
    }

    /** One event row (nothing in the tree builds it from bytes). */
    public static class EventRecord {
        public int time;
        public byte[] eventTitle;
        public byte[] deviceName;
        public byte eventType;
        public byte hasVideo;
        public byte typeId;
        public int index;
    }
}
