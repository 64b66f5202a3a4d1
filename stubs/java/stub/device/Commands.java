// Stand-in for the camera/doorbell devices: the device's answer to each IO-control request, as a
// table request type -> handler. Request and reply layouts are the ones of the app's builders and
// parsers (util/ToastUtil, its header comment) and of the SDK struct helpers
// (com.tutk.IOTC.AVIOCTRLDEFs); all integers little-endian. "Set" requests store what they carry
// in the device and answer int32 0; "get" requests answer what is stored.
package stub.device;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Commands {

    interface Handler {
        void handle(FakeDevice d, DeviceLink link, byte[] body);
    }

    static final Map<Integer, Handler> TABLE = new HashMap<>();
    private static final long START = System.currentTimeMillis();

    private Commands() {
    }

    private static void on(int type, Handler h) {
        TABLE.put(type, h);
    }

    private static void reply(DeviceLink link, int type, byte[] body) {
        link.queueReply(type, body);
    }

    private static void ok(DeviceLink link, int type) {
        link.queueReply(type, Le.intBody(0));
    }

    /** A "set" of one int setting at body offset off, answered int32 0 with replyType. */
    private static void setInt(int type, int replyType, String key, int off) {
        on(type, (d, l, b) -> {
            d.settings.put(key, Le.getInt(b, off));
            ok(l, replyType);
        });
    }

    private static int setting(FakeDevice d, String key, int dflt) {
        Integer v = d.settings.get(key);
        return v == null ? dflt : v;
    }

    static {
        // ---------------------------------------------------------------- login and live view
        // 16 login: password 32 @0 (optionally 2 flag bytes @32). Reply 16: int 0 ok, -1 wrong password.
        // A PPCS device then sends its camera list as a notice (evt 2, as notifyCameraList) and, when
        // it has cameras, as a 1096 reply (the hub list the host's screens read).
        on(16, (d, l, b) -> {
            boolean good = d.checkPassword(Le.text(b, 0, 32));
            reply(l, 16, Le.intBody(good ? 0 : -1));
            if (good && l.session.ppcs) {
                l.queueNotice(2, 0, d.cameraListNotice());
                if (!d.cameras.isEmpty()) {
                    reply(l, 1096, cameraItemList(d));
                }
            }
        });

        // 1 stream start: ch @0, streamType @4 (1 main 1280x720, 2 sub 640x360), sioType @8
        // (0 video, 1 audio, 2 both). Reply 2: int 0 @0, width @4, height @8, fps @12,
        // channel byte @16, streamType byte @17, 2 reserved (20 bytes).
        on(1, (d, l, b) -> {
            int ch = Le.getInt(b, 0);
            int streamType = Le.getInt(b, 4);
            int sio = Le.getInt(b, 8);
            int w = d.streamWidth(streamType);
            int h = d.streamHeight(streamType);
            l.session.playback = null;
            if (sio != 1) {
                l.startVideo(w, h, FakeDevice.LIVE_FPS);
            }
            if (sio != 0) {
                l.setAudio(true);
            }
            byte[] r = new byte[20];
            Le.putInt(r, 4, w);
            Le.putInt(r, 8, h);
            Le.putInt(r, 12, FakeDevice.LIVE_FPS);
            r[16] = (byte) ch;
            r[17] = (byte) streamType;
            reply(l, 2, r);
        });
        // 3 stop output: ch @0, mode @4 (0 stop, 1 quality switch, 2 quick exit). Reply 19: int 0.
        on(3, (d, l, b) -> {
            l.stopVideo();
            if (Le.getInt(b, 4) != 1) {
                l.setAudio(false);
            }
            ok(l, 19);
        });
        // 4 / 5 listen on / off: ch @0. No reply.
        on(4, (d, l, b) -> l.setAudio(true));
        on(5, (d, l, b) -> l.setAudio(false));
        // 6 talk: ch @0, codec or rate @4, frame size @8, flag byte @12 (0 talk/answer, 1 reject).
        // Reply 6: int 0.
        on(6, (d, l, b) -> {
            d.settings.put("talking", Le.getByte(b, 12) == 0 ? 1 : 0);
            ok(l, 6);
        });
        // 7 talk stop: ch @0. Reply 7: int 0.
        on(7, (d, l, b) -> {
            d.settings.put("talking", 0);
            ok(l, 7);
        });
        // 511 main-channel video on (IOTC): SMsgAVIoctrlAVStream. No reply.
        on(511, (d, l, b) -> l.startVideo(d.streamWidth(1), d.streamHeight(1), FakeDevice.LIVE_FPS));
        // 768 / 769 audio on / off (IOTC): SMsgAVIoctrlAVStream whose channel is the av index
        // that is to receive the audio.
        on(768, (d, l, b) -> audioLink(l, b).setAudio(true));
        on(769, (d, l, b) -> audioLink(l, b).setAudio(false));
        // 848 / 849 talk channel open / close (IOTC): the audio arrives through avSendAudioData.
        on(848, (d, l, b) -> d.settings.put("talking", 1));
        on(849, (d, l, b) -> d.settings.put("talking", 0));
        // 1306 stream parameters: 8 ints, fps @28. No reply.
        on(1306, (d, l, b) -> {
            d.settings.put("gop", Le.getInt(b, 16));
            d.settings.put("maxKbps", Le.getInt(b, 20));
            d.settings.put("fps", Le.getInt(b, 28));
        });
        // 1308 PTZ: ch @0, cmd @4 (0 stop, 1 up, 2 down, 3 left, 4 right, 5 cruise left-right,
        // 6 cruise up-down, 7 preset), step/hold @8. The device keeps the last cmd in "ptz".
        // Reply 1309: int 0 @0, cmd @4.
        on(1308, (d, l, b) -> {
            d.settings.put("ptz", Le.getInt(b, 4));
            reply(l, 1309, Le.ints(0, Le.getInt(b, 4)));
        });
        // 1314 flip: ch @0, mode @4 (1 up-down, 2 left-right). Reply 1315: int 0 @0, mode @4.
        on(1314, (d, l, b) -> {
            String key = "flip" + Le.getInt(b, 4);
            d.settings.put(key, 1 - setting(d, key, 0));
            reply(l, 1315, Le.ints(0, Le.getInt(b, 4)));
        });
        // 1310 bought notify-service ids: mid 64, na 64, nb 64. No reply.
        on(1310, (d, l, b) -> {
            d.blobs.put("notifyMid", Le.field(b, 0, 64));
            d.blobs.put("notifyA", Le.field(b, 64, 64));
            d.blobs.put("notifyB", Le.field(b, 128, 64));
        });

        // ---------------------------------------------------------------- cameras
        // 33110 camera list (doorbell): ch @0. Reply 33111: count @0, CamInfo (48) records.
        on(33110, (d, l, b) -> reply(l, 33111, camInfoList(d)));
        // 1095 camera list (hub): ch @0. Reply 1096: count @0, CameraItem (92) records, >= 96 bytes.
        on(1095, (d, l, b) -> reply(l, 1096, cameraItemList(d)));
        // 1298 camera status (hub): ch @0. Reply 1299: count @0, 56-byte records: ip 20 @0,
        // camera id 32 @20, port int @52.
        on(1298, (d, l, b) -> {
            byte[] r = new byte[4 + 56 * d.cameras.size()];
            Le.putInt(r, 0, d.cameras.size());
            int off = 4;
            for (FakeDevice.Camera c : d.cameras) {
                Le.putText(r, off, "192.168.1." + (100 + c.channel), 20);
                Le.putText(r, off + 20, d.did + "-CAM" + c.channel, 32);
                Le.putInt(r, off + 52, 554);
                off += 56;
            }
            reply(l, 1299, r);
        });
        // 1105 channel name. Get (SMsgAVIoctrlGetCameraNameReq, 8 zero bytes): reply 1106 = the
        // device name, 24 bytes. Set (ch @0, name 32 @4): reply 1106 int 0.
        on(1105, (d, l, b) -> {
            String newName = Le.text(b, 4, 32);
            if (b.length >= 36 && !newName.isEmpty()) {
                FakeDevice.Camera c = d.camera(Le.getInt(b, 0));
                if (c != null) {
                    c.name = newName;
                }
                reply(l, 1106, Le.intBody(c != null ? 0 : -1));
            } else {
                byte[] r = new byte[24];
                Le.putText(r, 0, d.getName(), 24);
                reply(l, 1106, r);
            }
        });
        // 1107 device rename: name 24. Reply 1108: the name now used, 24 bytes.
        on(1107, (d, l, b) -> {
            d.setName(Le.text(b, 0, 24));
            byte[] r = new byte[24];
            Le.putText(r, 0, d.getName(), 24);
            reply(l, 1108, r);
        });
        // 33114 camera rename: ch @0, name 24 @4. Reply 33115: the name now used, 24 bytes.
        on(33114, (d, l, b) -> {
            FakeDevice.Camera c = d.camera(Le.getInt(b, 0));
            byte[] r = new byte[24];
            if (c != null) {
                c.name = Le.text(b, 4, 24);
                Le.putText(r, 0, c.name, 24);
            }
            reply(l, 33115, r);
        });
        // 1281 channel password: ch @0, password 32 @4. Reply 1282: int 0.
        on(1281, (d, l, b) -> {
            FakeDevice.Camera c = d.camera(Le.getInt(b, 0));
            if (c != null) {
                c.password = Le.text(b, 4, 32);
            }
            reply(l, 1282, Le.intBody(c != null ? 0 : -1));
        });
        // 33112 doorbell info: ch @0. Reply 33113: battery % @0, mode text 16 @4, version 24 @20.
        on(33112, (d, l, b) -> {
            byte[] r = new byte[44];
            Le.putInt(r, 0, setting(d, "battery", 85));
            Le.putText(r, 4, "Normal", 16);
            Le.putText(r, 20, "V1.0.0.1", 24);
            reply(l, 33113, r);
        });

        // ---------------------------------------------------------------- host settings
        // 818 password: old 32 @0, new 32 @32. Reply 819: int 0, or -1 when old is wrong.
        on(818, (d, l, b) -> {
            boolean good = d.checkPassword(Le.text(b, 0, 32));
            if (good) {
                d.setPassword(Le.text(b, 32, 32));
            }
            reply(l, 819, Le.intBody(good ? 0 : -1));
        });
        // 832 Wi-Fi list. Reply 833: count @0, SWifiAp (36) records: ssid 32, mode, enctype,
        // signal, status (1 connected, 0 other).
        on(832, (d, l, b) -> {
            String current = Le.text(d.blobs.get("wifi"), 0, 32);
            byte[] r = new byte[4 + 36 * d.wifiNetworks.size()];
            Le.putInt(r, 0, d.wifiNetworks.size());
            int off = 4;
            int signal = 90;
            for (String ssid : d.wifiNetworks) {
                Le.putText(r, off, ssid, 32);
                r[off + 32] = 1;
                r[off + 33] = 4;
                r[off + 34] = (byte) signal;
                r[off + 35] = (byte) (ssid.equals(current) ? 1 : 0);
                signal -= 25;
                off += 36;
            }
            reply(l, 833, r);
        });
        // 834 Wi-Fi: ssid 32 @0, password 64 @32, mode @96, enctype @97. Reply 835: int 0.
        on(834, (d, l, b) -> {
            d.blobs.put("wifi", Le.field(b, 0, 32));
            d.blobs.put("wifiPassword", Le.field(b, 32, 64));
            ok(l, 835);
        });
        // 896 format SD card: storage @0. Reply 897: storage @0, result byte @4 (0 ok).
        on(896, (d, l, b) -> {
            d.recordings.clear();
            d.settings.put("sdFreeMb", setting(d, "sdTotalMb", 0));
            reply(l, 897, Le.ints(Le.getInt(b, 0), 0));
        });
        // 33108 SD card size: int @0. Reply 33109: free MB @0, total MB @4.
        on(33108, (d, l, b) -> reply(l, 33109, Le.ints(setting(d, "sdFreeMb", 0), setting(d, "sdTotalMb", 0))));
        // 806 / 804 motion detection: ch @0 (, sensitivity 0-100 @4). Replies 807: int 0 @0,
        // sensitivity @4; 805: int 0.
        on(806, (d, l, b) -> reply(l, 807, Le.ints(0, setting(d, "motion" + Le.getInt(b, 0), 50))));
        on(804, (d, l, b) -> {
            d.settings.put("motion" + Le.getInt(b, 0), Le.getInt(b, 4));
            ok(l, 805);
        });
        // 33090 PIR sensitivity: level 0-3 @0. Reply 33091: int 0. Camera 0's motion sensitivity
        // (806) follows: level * 25.
        on(33090, (d, l, b) -> {
            d.settings.put("pir", Le.getInt(b, 0));
            d.settings.put("motion0", Le.getInt(b, 0) * 25);
            ok(l, 33091);
        });
        // 33048 / 33050 volumes: reply 33049: volume @0, second volume @4; set: two ints, -1 keeps.
        on(33048, (d, l, b) -> reply(l, 33049, Le.ints(setting(d, "volume0", 2), setting(d, "volume1", 2))));
        on(33050, (d, l, b) -> {
            if (Le.getInt(b, 0) != -1) {
                d.settings.put("volume0", Le.getInt(b, 0));
            }
            if (Le.getInt(b, 4) != -1) {
                d.settings.put("volume1", Le.getInt(b, 4));
            }
            ok(l, 33051);
        });
        // 33094 recording settings: duration @0, quality @4 (-1 keeps). Reply 33095: int 0.
        on(33094, (d, l, b) -> {
            if (Le.getInt(b, 0) != -1) {
                d.settings.put("recDuration", Le.getInt(b, 0));
            }
            if (Le.getInt(b, 4) != -1) {
                d.settings.put("recQuality", Le.getInt(b, 4));
            }
            ok(l, 33095);
        });
        // 33098 IR light: mode @0. Reply 33099: int 0.
        setInt(33098, 33099, "light", 0);
        // 33044 reboot (0) / factory reset (1) @0. Reply 33045: int 0. Reboots are counted in
        // "reboots"; a factory reset keeps that count and "firmwareUpdate".
        on(33044, (d, l, b) -> {
            if (Le.getInt(b, 0) == 1) {
                int reboots = setting(d, "reboots", 0);
                int firmware = setting(d, "firmwareUpdate", 0);
                d.resetSettings();
                d.settings.put("reboots", reboots);
                d.settings.put("firmwareUpdate", firmware);
            } else if (Le.getInt(b, 0) == 0) {
                d.settings.put("reboots", setting(d, "reboots", 0) + 1);
            }
            ok(l, 33045);
        });
        // 1153 reboot: ch @0. Reply 1154: int 0.
        on(1153, (d, l, b) -> {
            d.settings.put("reboots", setting(d, "reboots", 0) + 1);
            ok(l, 1154);
        });
        // 33046 firmware: 0 check (reply "firmwareUpdate": 0 up to date, 1/2/3 an upgrade of that
        // kind is offered), 1 upgrade (reply 0 = upgrading; the firmware is then current).
        on(33046, (d, l, b) -> {
            if (Le.getInt(b, 0) == 1) {
                d.settings.put("firmwareUpdate", 0);
                ok(l, 33047);
            } else {
                reply(l, 33047, Le.intBody(setting(d, "firmwareUpdate", 0)));
            }
        });
        // 1137 time zone. Reply 1138 (276 bytes): cbSize @0, supported @4, GMT offset @8,
        // name 256 @12, device time (UTC seconds) @268, daylight-saving flag @272.
        on(1137, (d, l, b) -> {
            byte[] r = new byte[276];
            int offset = setting(d, "tzOffset", 0);
            Le.putInt(r, 0, 276);
            Le.putInt(r, 4, 1);
            Le.putInt(r, 8, offset);
            byte[] zone = d.blobs.get("tzName");
            if (zone != null) {
                Le.putField(r, 12, zone, 256);
            } else {
                Le.putText(r, 12, offset == 0 ? "GMT 0" : (offset > 0 ? "GMT+" + offset : "GMT" + offset), 256);
            }
            Le.putInt(r, 268, (int) (System.currentTimeMillis() / 1000));
            Le.putInt(r, 272, setting(d, "dst", 0));
            reply(l, 1138, r);
        });
        // 1139 set time zone: the same struct. Reply 1140: int 0.
        on(1139, (d, l, b) -> {
            d.settings.put("tzOffset", Le.getInt(b, 8));
            d.blobs.put("tzName", Le.field(b, 12, 256));
            d.settings.put("dst", Le.getInt(b, 272));
            ok(l, 1140);
        });
        // 33106 system info: ch @0. Reply 33107 (96 bytes): header 24 @0, model 16 @24, cpu 24 @40,
        // version 24 @64, int 0 @88, run time in minutes @92.
        on(33106, (d, l, b) -> {
            byte[] r = new byte[96];
            Le.putText(r, 0, "stub.device", 24);
            Le.putText(r, 24, "Model-" + d.typeCode, 16);
            Le.putText(r, 40, "ARMv7", 24);
            Le.putText(r, 64, "V1.0.0.1", 24);
            Le.putInt(r, 92, (int) ((System.currentTimeMillis() - START) / 60000));
            reply(l, 33107, r);
        });
        // 33280 / 33282 gateway push switches: reply 33281: video byte @0, call byte @1;
        // set: video @0, call @1, reply 33283 int 0.
        on(33280, (d, l, b) -> reply(l, 33281, new byte[]{(byte) setting(d, "pushVideo", 1), (byte) setting(d, "pushCall", 1), 0, 0}));
        on(33282, (d, l, b) -> {
            d.settings.put("pushVideo", (int) b[0]);
            d.settings.put("pushCall", (int) b[1]);
            ok(l, 33283);
        });
        // 33284 / 33286 chime switches: reply 33285: ringtone byte @0, calling byte @1; set the
        // same two bytes, reply 33287 int 0.
        on(33284, (d, l, b) -> reply(l, 33285, new byte[]{(byte) setting(d, "ringtone", 1), (byte) setting(d, "calling", 1), 0, 0}));
        on(33286, (d, l, b) -> {
            d.settings.put("ringtone", (int) b[0]);
            d.settings.put("calling", (int) b[1]);
            ok(l, 33287);
        });
        // 33288 / 33290 ring volume: ch @0 (, volume byte @4). Reply 33289: channel byte @0,
        // volume 0-2 byte @1, 2 reserved; 33291 int 0.
        on(33288, (d, l, b) -> reply(l, 33289, new byte[]{(byte) Le.getInt(b, 0), (byte) setting(d, "bellVolume" + Le.getInt(b, 0), 1), 0, 0}));
        on(33290, (d, l, b) -> {
            d.settings.put("bellVolume" + Le.getInt(b, 0), Le.getByte(b, 4));
            ok(l, 33291);
        });
        // 33076 unlock: ch @0, PIN length @4, PIN 16 @8 (default PIN "1234"). Reply 33077: int 0
        // unlocked, -1 wrong PIN.
        on(33076, (d, l, b) -> {
            String pin = Le.text(b, 8, Math.max(0, Math.min(16, Le.getInt(b, 4))));
            String want = d.blobs.containsKey("lockPin" + Le.getInt(b, 0)) ? Le.text(d.blobs.get("lockPin" + Le.getInt(b, 0)), 0, 16) : "1234";
            boolean good = pin.equals(want);
            if (good) {
                d.settings.put("unlocks", setting(d, "unlocks", 0) + 1);
            }
            reply(l, 33077, Le.intBody(good ? 0 : -1));
        });
        // 33100 unlock PIN: ch @0, length @4, PIN 16 @8. Reply 33101: int 0.
        on(33100, (d, l, b) -> {
            int len = Math.max(0, Math.min(16, Le.getInt(b, 4)));
            d.blobs.put("lockPin" + Le.getInt(b, 0), Le.field(b, 8, len));
            ok(l, 33101);
        });
        // 33102 / 33104 unlock time: ch @0 (, seconds @4). Reply 33103: ch @0, seconds @4; 33105 int 0.
        on(33102, (d, l, b) -> reply(l, 33103, Le.ints(Le.getInt(b, 0), setting(d, "unlockTime" + Le.getInt(b, 0), 3))));
        on(33104, (d, l, b) -> {
            d.settings.put("unlockTime" + Le.getInt(b, 0), Le.getInt(b, 4));
            ok(l, 33105);
        });

        // ---------------------------------------------------------------- sensors
        // Sensor queries: ch @0. Reply: count @0, 100-byte sensor records from @4.
        sensorQuery(1061, 1062, 0);
        sensorQuery(1033, 1040, 5);
        sensorQuery(1047, 1048, 6);
        sensorQuery(1043, 1044, 7);
        sensorQuery(1075, 1076, 13);
        sensorQuery(1079, 1080, 14);
        // Sensor links: id 12 @0, name 20 @12, cam @32, preset @36, socket 20 @40, socketOn @60,
        // alarm 20 @64 (, sensitivity @84). An unknown id adds the sensor.
        sensorLink(1041, 1042, 5);
        sensorLink(1063, 1064, 0);
        sensorLink(1049, 1056, 6);
        sensorLink(1045, 1046, 7);
        // 1093 switch: id 12 @0, value @12, type @16. Reply 1094: int 0, -1 unknown id.
        on(1093, (d, l, b) -> {
            FakeDevice.Sensor s = d.sensor(b);
            if (s != null) {
                s.onOff = Le.getInt(b, 12);
            }
            reply(l, 1094, Le.intBody(s != null ? 0 : -1));
        });
        // 1285 delete sensor: id 12 @0, type @12. Reply 1286: int 0, -1 unknown id.
        on(1285, (d, l, b) -> {
            FakeDevice.Sensor s = d.sensor(b);
            if (s != null) {
                d.sensors.remove(s);
                d.timers.remove(s.id);
            }
            reply(l, 1286, Le.intBody(s != null ? 0 : -1));
        });
        // 1077 (socket) / 1081 (siren) rename: id 12 @0, name 20 @12. Replies 1078 / 1088: int 0.
        // An unknown id adds a socket / siren.
        sensorRename(1077, 1078, 13);
        sensorRename(1081, 1088, 14);
        // 1578 timers of a socket: id 12 @0. Reply 1579: count @0, 20-byte timers: id @0,
        // time @4, switch @8, enable byte @12, weekdays 7 @13.
        on(1578, (d, l, b) -> {
            List<FakeDevice.Timer> list = d.timers.getOrDefault(Le.text(b, 0, 12), Collections.emptyList());
            byte[] r = new byte[4 + 20 * list.size()];
            Le.putInt(r, 0, list.size());
            int off = 4;
            for (FakeDevice.Timer t : list) {
                Le.putInt(r, off, t.id);
                Le.putInt(r, off + 4, t.time);
                Le.putInt(r, off + 8, t.switchState);
                r[off + 12] = t.enable;
                Le.putField(r, off + 13, t.week, 7);
                off += 20;
            }
            reply(l, 1579, r);
        });
        // 1580 add or change a timer: id 12 @0, timer record 20 @12 (timer id 0 or unknown adds
        // one). Its time comes as epoch seconds; a timer repeating on some weekday (byte '1' or 1)
        // keeps the time of day of it (seconds since local midnight), a one-off one the epoch
        // seconds. Reply 1581: int 0.
        on(1580, (d, l, b) -> {
            List<FakeDevice.Timer> list = d.timers.computeIfAbsent(Le.text(b, 0, 12), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
            int id = Le.getInt(b, 12);
            FakeDevice.Timer t = null;
            for (FakeDevice.Timer x : list) {
                if (x.id == id) {
                    t = x;
                }
            }
            if (t == null) {
                int max = 0;
                for (FakeDevice.Timer x : list) {
                    max = Math.max(max, x.id);
                }
                t = new FakeDevice.Timer(max + 1);
                list.add(t);
            }
            t.week = Le.field(b, 25, 7);
            t.time = repeats(t.week) ? secondOfDay(Le.getInt(b, 16)) : Le.getInt(b, 16);
            t.switchState = Le.getInt(b, 20);
            t.enable = (byte) Le.getByte(b, 24);
            ok(l, 1581);
        });
        // 1582 delete a timer: id 12 @0, timer id @12. Reply 1583: int 0, -1 unknown.
        on(1582, (d, l, b) -> {
            List<FakeDevice.Timer> list = d.timers.get(Le.text(b, 0, 12));
            boolean removed = false;
            if (list != null) {
                for (FakeDevice.Timer t : list) {
                    if (t.id == Le.getInt(b, 12)) {
                        removed = list.remove(t);
                    }
                }
            }
            reply(l, 1583, Le.intBody(removed ? 0 : -1));
        });

        // ---------------------------------------------------------------- recordings and events
        // 1109 recording settings of a camera: camId @0. Reply 1110: mode @0, quality @4,
        // schedule 336 @8.
        on(1109, (d, l, b) -> {
            int cam = Le.getInt(b, 0);
            byte[] r = new byte[344];
            Le.putInt(r, 0, setting(d, "recMode" + cam, 0));
            Le.putInt(r, 4, setting(d, "recQuality" + cam, 1));
            Le.putField(r, 8, d.blobs.get("recSchedule" + cam), 336);
            reply(l, 1110, r);
        });
        // 1111 set them: camId @0, mode @4, quality @8, schedule 336 @12. Reply 1112: int 0.
        on(1111, (d, l, b) -> {
            int cam = Le.getInt(b, 0);
            d.settings.put("recMode" + cam, Le.getInt(b, 4));
            d.settings.put("recQuality" + cam, Le.getInt(b, 8));
            d.blobs.put("recSchedule" + cam, Le.field(b, 12, 336));
            ok(l, 1112);
        });
        // 1287 days with SD recordings: type @0, year @4, month @8, camId @12. Reply 1288: int 0
        // @0, one flag byte (1 = has recordings) per day of the month from @4 (36 bytes).
        on(1287, (d, l, b) -> {
            byte[] r = new byte[36];
            int year = Le.getInt(b, 4);
            int month = Le.getInt(b, 8);
            int cam = Le.getInt(b, 12);
            Calendar c = Calendar.getInstance();
            for (FakeDevice.Recording rec : d.recordings) {
                c.setTimeInMillis(rec.startSeconds * 1000);
                if (rec.camera == cam && c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                    r[3 + c.get(Calendar.DAY_OF_MONTH)] = 1;
                }
            }
            reply(l, 1288, r);
        });
        // 1113 SD recordings of a camera in a span: camId @0, from SdkTime @4, to SdkTime @12,
        // type @20. Replies 1120 (pages of up to 50): camId @0, total @4 (0 = none), page byte
        // @8, end flag byte @9, count byte @10, reserved @11, 8-byte records from @12:
        // start seconds @0, type byte @4.
        on(1113, (d, l, b) -> {
            int cam = Le.getInt(b, 0);
            long from = sdkTime(b, 4);
            long to = sdkTime(b, 12);
            List<FakeDevice.Recording> found = new ArrayList<>();
            for (FakeDevice.Recording rec : d.recordings) {
                if (rec.camera == cam && rec.startSeconds * 1000 >= from && rec.startSeconds * 1000 <= to) {
                    found.add(rec);
                }
            }
            int page = 0;
            int i = 0;
            do {
                int n = Math.min(50, found.size() - i);
                byte[] r = new byte[12 + 8 * n];
                Le.putInt(r, 0, cam);
                Le.putInt(r, 4, found.size());
                r[8] = (byte) page;
                r[9] = (byte) (i + n >= found.size() ? 1 : 0);
                r[10] = (byte) n;
                for (int k = 0; k < n; k++) {
                    FakeDevice.Recording rec = found.get(i + k);
                    Le.putInt(r, 12 + 8 * k, (int) rec.startSeconds);
                    r[12 + 8 * k + 4] = (byte) rec.type;
                }
                reply(l, 1120, r);
                i += n;
                page++;
            } while (i < found.size());
        });
        // 1584 download an SD recording: camId @0, start SdkTime @4. Reply 1585: size in MB @0
        // (0 = none); the file then comes through the connection's file transfer.
        on(1584, (d, l, b) -> {
            int cam = Le.getInt(b, 0);
            long start = sdkTime(b, 4) / 1000;
            FakeDevice.Recording found = null;
            for (FakeDevice.Recording rec : d.recordings) {
                if (rec.camera == cam && rec.startSeconds == start) {
                    found = rec;
                }
            }
            if (found != null) {
                l.offerFile(d.fileContent("recording " + cam + " " + start, FakeDevice.RECORDING_MB * 1024 * 1024));
            }
            reply(l, 1585, Le.intBody(found != null ? FakeDevice.RECORDING_MB : 0));
        });
        // 1586 stop that download: camId @0. Reply 1587: int 0.
        on(1586, (d, l, b) -> {
            l.stopFile();
            ok(l, 1587);
        });
        // 792 event list: channel @0, start STimeDay @4, end STimeDay @12, type @20 (0 = all).
        // Replies 793 (pages of up to 8): channel @0, total @4, count @8, page byte @12, end flag
        // byte @13, reserved 2, SAvEvent2 (100-byte) records from @16: STimeDay @0, type @8,
        // status @9 (1 = has a clip), camindex @12, file path 64 @16, device name 20 @80.
        on(792, (d, l, b) -> {
            long from = timeDay(b, 4);
            long to = timeDay(b, 12) + 999;
            List<FakeDevice.Event> found = new ArrayList<>();
            for (FakeDevice.Event e : d.events) {
                if (e.millis >= from && e.millis <= to) {
                    found.add(e);
                }
            }
            int page = 0;
            int i = 0;
            do {
                int n = Math.min(8, found.size() - i);
                byte[] r = new byte[16 + 100 * n];
                Le.putInt(r, 0, Le.getInt(b, 0));
                Le.putInt(r, 4, found.size());
                Le.putInt(r, 8, n);
                r[12] = (byte) page;
                r[13] = (byte) (i + n >= found.size() ? 1 : 0);
                for (int k = 0; k < n; k++) {
                    FakeDevice.Event e = found.get(i + k);
                    int off = 16 + 100 * k;
                    System.arraycopy(timeDayBytes(e.millis), 0, r, off, 8);
                    r[off + 8] = (byte) e.type;
                    r[off + 9] = 1;
                    Le.putInt(r, off + 12, e.camera);
                    Le.putText(r, off + 16, e.path, 64);
                    Le.putText(r, off + 80, e.cameraName, 20);
                }
                reply(l, 793, r);
                i += n;
                page++;
            } while (i < found.size());
        });
        // 33068 download an event clip: channel @0, STimeDay @4, file path 64 @12. Reply 33069:
        // size in bytes @0 (0 = no such clip); the file then comes through the file transfer.
        on(33068, (d, l, b) -> {
            FakeDevice.Event e = event(d, b, 4, 12);
            if (e != null) {
                l.offerFile(d.fileContent("event " + e.path, FakeDevice.EVENT_CLIP_BYTES));
            }
            reply(l, 33069, Le.intBody(e != null ? FakeDevice.EVENT_CLIP_BYTES : 0));
        });
        // 33070 stop that download: channel @0. Reply 33071: int 0.
        on(33070, (d, l, b) -> {
            l.stopFile();
            ok(l, 33071);
        });
        // 794 play an event clip: channel @0, command @4 (16 start, 0 pause/resume, 6 seek to
        // param seconds, 1 stop), param @8, STimeDay @12, path 64 @20. Replies 795: command @0,
        // int 0 @4; on start also 1290: int 0, width 1280 @4, height 720 @8, 0 @12, length s @16;
        // on stop also 1292; on resume 1297; at the end of the clip 795 with command 7.
        on(794, (d, l, b) -> {
            DeviceSession s = l.session;
            int command = Le.getInt(b, 4);
            DeviceSession.Playback pb = s.playback;
            switch (command) {
                case 16: {
                    pb = new DeviceSession.Playback(Le.getInt(b, 0), FakeDevice.EVENT_CLIP_SECONDS);
                    s.playback = pb;
                    for (DeviceLink x : s.links) {
                        if (!x.main || s.ppcs) {
                            x.startVideo(1280, 720, FakeDevice.PLAYBACK_FPS);
                        }
                    }
                    reply(l, 795, Le.ints(16, 0, 0));
                    reply(l, 1290, Le.ints(0, 1280, 720, 0, pb.lengthSeconds));
                    break;
                }
                case 0:
                    if (pb != null) {
                        pb.paused = !pb.paused;
                        reply(l, 795, Le.ints(0, 0, 0));
                        if (!pb.paused) {
                            reply(l, 1297, Le.intBody(0));
                        }
                    }
                    break;
                case 6:
                    if (pb != null) {
                        int keyEvery = FakeDevice.PLAYBACK_FPS * 2;
                        pb.frame = Math.max(0, Le.getInt(b, 8)) * FakeDevice.PLAYBACK_FPS / keyEvery * keyEvery;
                        reply(l, 795, Le.ints(6, 0, 0));
                    }
                    break;
                case 1:
                    s.playback = null;
                    for (DeviceLink x : s.links) {
                        if (!x.main || s.ppcs) {
                            x.stopVideo();
                        }
                    }
                    reply(l, 795, Le.ints(1, 0, 0));
                    reply(l, 1292, Le.intBody(0));
                    break;
                default:
                    reply(l, 795, Le.ints(command, -1, 0));
            }
        });
    }

    private static DeviceLink audioLink(DeviceLink l, byte[] b) {
        DeviceLink target = l.session.link(Le.getInt(b, 0));
        return target != null ? target : l;
    }

    private static void sensorQuery(int type, int replyType, int kind) {
        on(type, (d, l, b) -> {
            List<FakeDevice.Sensor> list = new ArrayList<>();
            for (FakeDevice.Sensor s : d.sensors) {
                if (s.kind == kind) {
                    list.add(s);
                }
            }
            byte[] r = new byte[4 + 100 * list.size()];
            Le.putInt(r, 0, list.size());
            int off = 4;
            for (FakeDevice.Sensor s : list) {
                Le.putText(r, off, s.id, 12);
                Le.putText(r, off + 12, s.name, 20);
                Le.putInt(r, off + 32, s.signal);
                Le.putInt(r, off + 36, s.battery);
                Le.putInt(r, off + 40, s.onOff);
                Le.putInt(r, off + 44, s.linkCamera);
                Le.putInt(r, off + 48, s.preset);
                Le.putField(r, off + 52, s.linkSocket, 20);
                Le.putInt(r, off + 72, s.socketActivated);
                Le.putField(r, off + 76, s.linkAlarm, 20);
                Le.putInt(r, off + 96, s.sensitivity);
                off += 100;
            }
            reply(l, replyType, r);
        });
    }

    private static void sensorLink(int type, int replyType, int kind) {
        on(type, (d, l, b) -> {
            FakeDevice.Sensor s = d.sensor(b);
            if (s == null) {
                s = new FakeDevice.Sensor(kind, Le.text(b, 0, 12), Le.text(b, 12, 20));
                d.sensors.add(s);
            }
            String newName = Le.text(b, 12, 20);
            if (!newName.isEmpty()) {
                s.name = newName;
            }
            s.linkCamera = Le.getInt(b, 32);
            s.preset = Le.getInt(b, 36);
            s.linkSocket = Le.field(b, 40, 20);
            s.socketActivated = Le.getInt(b, 60);
            s.linkAlarm = Le.field(b, 64, 20);
            if (b.length >= 88) {
                s.sensitivity = Le.getInt(b, 84);
            }
            ok(l, replyType);
        });
    }

    private static void sensorRename(int type, int replyType, int kind) {
        on(type, (d, l, b) -> {
            FakeDevice.Sensor s = d.sensor(b);
            if (s == null) {
                d.sensors.add(new FakeDevice.Sensor(kind, Le.text(b, 0, 12), Le.text(b, 12, 20)));
            } else {
                s.name = Le.text(b, 12, 20);
            }
            ok(l, replyType);
        });
    }

    private static boolean repeats(byte[] week) {
        for (byte day : week) {
            if (day == '1' || day == 1) {
                return true;
            }
        }
        return false;
    }

    /** Seconds since local midnight of an epoch time in seconds. */
    private static int secondOfDay(int epochSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epochSeconds * 1000L);
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** The hub camera list (reply 1096): count @0, then CameraItem (92) records, >= 96 bytes. */
    static byte[] cameraItemList(FakeDevice d) {
        byte[] r = new byte[Math.max(96, 4 + 92 * d.cameras.size())];
        Le.putInt(r, 0, d.cameras.size());
        int off = 4;
        for (FakeDevice.Camera c : d.cameras) {
            Le.putInt(r, off, c.channel);
            Le.putText(r, off + 4, c.name, 32);
            Le.putText(r, off + 36, d.did + "-CAM" + c.channel, 32);
            Le.putText(r, off + 68, "192.168.1." + (100 + c.channel), 20);
            r[off + 88] = (byte) (c.online ? 1 : 0);
            off += 92;
        }
        return r;
    }

    /** The doorbell camera list: count @0, then CamInfo (48) records. */
    static byte[] camInfoList(FakeDevice d) {
        byte[] r = new byte[4 + 48 * d.cameras.size()];
        Le.putInt(r, 0, d.cameras.size());
        int off = 4;
        int i = 0;
        for (FakeDevice.Camera c : d.cameras) {
            Le.putInt(r, off, i++);
            Le.putInt(r, off + 4, 1);
            Le.putInt(r, off + 8, c.channel);
            Le.putText(r, off + 12, c.name, 24);
            Le.putInt(r, off + 40, c.online ? 1 : 0);
            off += 48;
        }
        return r;
    }

    private static FakeDevice.Event event(FakeDevice d, byte[] b, int timeOff, int pathOff) {
        String path = Le.text(b, pathOff, 64);
        long at = timeDay(b, timeOff);
        for (FakeDevice.Event e : d.events) {
            if (e.path.equals(path) || e.millis / 1000 == at / 1000) {
                return e;
            }
        }
        return null;
    }

    /** ToastUtil.SdkTime (UTC fields: year short, month, day, wday, hour, minute, second) to ms. */
    static long sdkTime(byte[] b, int off) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Le.getShort(b, off), Le.getByte(b, off + 2) - 1, Le.getByte(b, off + 3),
                Le.getByte(b, off + 5), Le.getByte(b, off + 6), Le.getByte(b, off + 7));
        return c.getTimeInMillis();
    }

    /** AVIOCTRLDEFs.STimeDay (local fields: year short, month, day, wday, hour, minute, second) to ms. */
    static long timeDay(byte[] b, int off) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Le.getShort(b, off), Le.getByte(b, off + 2) - 1, Le.getByte(b, off + 3),
                Le.getByte(b, off + 5), Le.getByte(b, off + 6), Le.getByte(b, off + 7));
        return c.getTimeInMillis();
    }

    static byte[] timeDayBytes(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        byte[] r = new byte[8];
        Le.putShort(r, 0, c.get(Calendar.YEAR));
        r[2] = (byte) (c.get(Calendar.MONTH) + 1);
        r[3] = (byte) c.get(Calendar.DAY_OF_MONTH);
        r[4] = (byte) c.get(Calendar.DAY_OF_WEEK);
        r[5] = (byte) c.get(Calendar.HOUR_OF_DAY);
        r[6] = (byte) c.get(Calendar.MINUTE);
        r[7] = (byte) c.get(Calendar.SECOND);
        return r;
    }
}
