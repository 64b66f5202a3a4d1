// Stand-in back end (stub server), server-and-device.md §1.12: what the back end sends when a device
// reports an event. The device side of this project lives inside the app's JVM, so the event is
// reported here by a test or by the device stand-in:
//   POST /stub/event.html  did, etype ("0" call, "1" motion, "2" message, "3" unlock, "4" call),
//                          dsIndex (default "0"),
//                          timescale (default now, seconds), text (optional message text)
// For every push mapping of the device with push on, a message is queued for its push token in the
// payload shape of the mapping's channel (os "1" push data message {payload = Aes of the JSON, body},
// os "4" vendor pass-through {extra}, os "3" vendor message {message}); the push stand-ins collect
// them with
//   POST /stub/push/fetch.html  token  ->  {"status":"0","count":"n","data":[{"os","data":{…}}]}
// For each account that sees the device and bought a notify service for it, an SMS (every event)
// or voice call (calls, etype "0") goes to the service's phone and the account's alert phones while
// switched on and with messages left; it is written to the log and kept as an SMS/voice log.

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class EventApi implements Router.Api {
    private final State st;

    public EventApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/stub/event.html", this::event);
        r.add("/stub/push/fetch.html", this::fetch);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String defaultText(String etype) {
        switch (etype) {
            case "0": return "Doorbell call";
            case "1": return "Motion alarm";
            case "2": return "Visitor message";
            case "3": return "Door unlocked";
            case "4": return "Doorbell call";
            default: return "Device event";
        }
    }

    private Reply event(Req q) {
        String did = q.get("did").trim();
        State.Device dev = st.devices.get(did);
        State.Binding owner = st.ownerOf(did);
        if (dev == null && owner == null) return Reply.fail("-2", "unknown device id");
        String etype = q.get("etype").trim().isEmpty() ? "0" : q.get("etype").trim();
        String dsIndex = q.get("dsIndex").trim().isEmpty() ? "0" : q.get("dsIndex").trim();
        String timescale = q.get("timescale").trim().isEmpty()
                ? String.valueOf(System.currentTimeMillis() / 1000) : q.get("timescale").trim();
        String text = q.get("text").trim().isEmpty() ? defaultText(etype) : q.get("text").trim();
        String name = owner != null ? owner.name : dev.name;
        String devType = owner != null ? owner.type : dev.type;

        int pushes = 0;
        for (State.Mapping m : st.mappings.values()) {
            if (!m.did.equals(did) || !"1".equals(m.ispush)) continue;
            Json.Obj data;
            if ("4".equals(m.os)) {
                data = Json.obj().put("extra", Json.write(Json.obj()
                        .put("did", did).put("devName", name).put("sensorName", q.get("sensorName"))
                        .put("mesg_type", etype).put("devType", devType).put("dsIndex", dsIndex)
                        .put("sound", m.sound).put("timescale", timescale))).put("content", text);
            } else if ("3".equals(m.os)) {
                data = Json.obj().put("message", Json.write(Json.obj()
                        .put("did", did).put("message", text).put("mesg_type", etype)
                        .put("dev_type", devType).put("dev_name", name)));
            } else {
                String payload = Json.write(Json.obj().put("did", did).put("dname", enc(name))
                        .put("etype", etype).put("dsIndex", dsIndex).put("timescale", timescale));
                data = Json.obj().put("payload", Aes.encrypt(payload)).put("body", enc(text)).put("sound", m.sound);
            }
            st.pushQueue.computeIfAbsent(m.token, k -> new ArrayList<>()).add(Json.obj().put("os", m.os).put("data", data));
            pushes++;
            Log.line("PUSH", "to token " + m.token + " (os " + m.os + ", mid " + m.mid + "): " + did + " etype " + etype);
        }

        int sms = 0, calls = 0;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (int accountId : st.accountsSeeing(did)) {
            State.CloudNotify cn = st.cloudNotify.get(accountId);
            if (cn == null) continue;
            for (State.NotifyService ns : st.notifyServices.values()) {
                if (ns.accountId != accountId || !ns.did.equals(did)) continue;
                boolean voice = "b".equals(ns.type);
                if (voice && !"0".equals(etype)) continue;
                Set<String> phones = new LinkedHashSet<>();
                if (ns.phone != null && !ns.phone.isEmpty()) phones.add(ns.phone);
                for (State.PushPhone p : st.pushPhones) if (p.accountId == accountId && p.state == 0) phones.add(p.phone);
                for (String phone : phones) {
                    if (voice ? (cn.vmsIsCall != 0 || cn.vmsLeft <= 0) : (cn.smsIsSend != 0 || cn.smsLeft <= 0)) break;
                    if (voice) { cn.vmsLeft--; calls++; } else { cn.smsLeft--; sms++; }
                    State.SmsLog l = new State.SmsLog();
                    l.id = st.newId();
                    l.accountId = accountId;
                    l.msgType = voice ? 1 : 0;
                    l.phone = phone;
                    l.content = Json.write(Json.obj().put("device", name).put("event", text).put("time", time));
                    l.created = System.currentTimeMillis();
                    l.bizId = st.randomHex(8);
                    l.reqId = st.randomHex(8);
                    l.callId = voice ? st.randomHex(8) : "";
                    st.smsLogs.add(l);
                    Log.line(voice ? "VOICE" : "SMS", "to=" + phone + " device=" + name + " text=" + text);
                }
            }
        }
        return Reply.ok(Json.obj().put("pushes", pushes).put("sms", sms).put("calls", calls));
    }

    private Reply fetch(Req q) {
        List<Json.Obj> l = st.pushQueue.remove(q.get("token").trim());
        Json.Arr data = Json.arr();
        if (l != null) for (Json.Obj o : l) data.add(o);
        return Reply.json(Json.obj().put("status", "0").put("count", String.valueOf(data.size()))
                .put("data", data).put("error", ""));
    }
}
