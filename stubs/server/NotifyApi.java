// Stand-in back end (stub server), server-and-device.md §1.3 and the cloud-notify rows of §1.2:
// alert phones (add, edit, list, push state 0 on / 1 off, delete), the SMS / voice service of an
// account (dto.UserCloudNotify), the phone of a bought notify service, and the SMS / voice logs.
// Logs are made only by device events (EventApi), when the account has the service switched on and
// messages left; each one is written to the server log as an [SMS] or [VOICE] line instead of
// being sent.

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public final class NotifyApi implements Router.Api {
    private final State st;
    /** Push state of each alert phone by its id: 0 on (the default), 1 off. */

    public NotifyApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/notify/add/pushphone.html", this::addPushPhone);
        r.add("/notify/edit/pushphone.html", this::editPushPhone);
        r.add("/notify/list/pushphone.html", this::listPushPhones);
        r.add("/notify/state/pushphone.html", this::statePushPhone);
        r.add("/notify/del/pushphone.html", this::deletePushPhone);
        r.add("/cloudservice/updatenotifyphone.html", this::updateNotifyPhone);
        r.add("/smsvms/log/list.html", this::logList);
        r.add("/smsvms/whichday/flg.html", this::whichDay);
        r.add("/user/cloudnotify/info.html", this::cloudNotifyInfo);
        r.add("/user/cloudnotify/update.html", this::cloudNotifyUpdate);
    }

    private Reply addPushPhone(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String phone = q.get("phone").trim();
        if (!State.isPhone(phone)) return Reply.fail("-2", "bad phone number");
        for (State.PushPhone p : st.pushPhones) {
            if (p.accountId == au.account.id && p.phone.equals(phone)) return Reply.fail("-2", "phone number already added");
        }
        State.PushPhone p = new State.PushPhone();
        p.id = st.newId();
        p.accountId = au.account.id;
        p.phone = phone;
        st.pushPhones.add(p);
        return Reply.ok(String.valueOf(p.id));
    }

    private Reply editPushPhone(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String phone = q.get("new_phone").trim();
        if (!State.isPhone(phone)) return Reply.fail("-2", "bad phone number");
        for (State.PushPhone p : st.pushPhones) {
            if (p.accountId == au.account.id && String.valueOf(p.id).equals(q.get("phoneId").trim())) {
                p.phone = phone;
                return Reply.ok(String.valueOf(p.id));
            }
        }
        return Reply.fail("-2", "no such alert phone");
    }

    /** The account's alert phones, oldest first: [{id, pushPhone, state}]. */
    private Reply listPushPhones(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Json.Arr list = Json.arr();
        for (State.PushPhone p : st.pushPhones) {
            if (p.accountId != au.account.id) continue;
            list.add(Json.obj().put("id", p.id).put("pushPhone", p.phone).put("state", p.state));
        }
        return Reply.ok(list);
    }

    private State.PushPhone ownPushPhone(State.Auth au, Req q) {
        for (State.PushPhone p : st.pushPhones) {
            if (p.accountId == au.account.id && String.valueOf(p.id).equals(q.get("phoneId").trim())) return p;
        }
        return null;
    }

    private Reply statePushPhone(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.PushPhone p = ownPushPhone(au, q);
        if (p == null) return Reply.fail("-2", "no such alert phone");
        String state = q.get("state").trim();
        if (!"0".equals(state) && !"1".equals(state)) return Reply.fail("-1", "bad state");
        p.state = Integer.parseInt(state);
        return Reply.ok("");
    }

    private Reply deletePushPhone(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.PushPhone p = ownPushPhone(au, q);
        if (p == null) return Reply.fail("-2", "no such alert phone");
        st.pushPhones.remove(p);
        return Reply.ok("");
    }

    /** data = the notify service id (pref <did>_n<type>). */
    private Reply updateNotifyPhone(Req q) {
        State.NotifyService n = st.notifyServices.get(q.get("data").trim());
        if (n == null) return Reply.fail("-1", "no such notify service");
        if (!q.get("oldphone").trim().equals(n.phone)) return Reply.fail("-42", "old number wrong");
        String phone = q.get("newphone").trim();
        if (!State.isPhone(phone)) return Reply.fail("-2", "bad phone number");
        n.phone = phone;
        return Reply.ok("");
    }

    private static int msgType(Req q) {
        return "1".equals(q.get("msgType").trim()) ? 1 : 0;
    }

    private static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    private Reply logList(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String day = q.get("queryTime").trim();
        int type = msgType(q);
        Json.Arr list = Json.arr();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (State.SmsLog l : st.smsLogs) {
            if (l.accountId != au.account.id || l.msgType != type || !day(l.created).equals(day)) continue;
            // Every log entry here reports aliCode OK and the same fixed aliMsg whatever happened,
            // because the message was only written to the server log; bizId, reqId and callId are
            // read from the stored log entry, not from a provider's reply.
            list.add(Json.obj()
                    .put("id", l.id)
                    .put("userId", l.accountId)
                    .put("msgType", l.msgType)
                    .put("receivePhone", l.phone)
                    .put("content", l.content)
                    .put("aliCode", "OK")
                    .put("aliMsg", "written to the stub server log")
                    .put("aliBizId", l.bizId)
                    .put("aliReqId", l.reqId)
                    .put("aliCallId", l.callId)
                    .put("createTime", f.format(new Date(l.created))));
        }
        if (list.size() == 0) return Reply.json(Reply.env("-2", Json.arr(), "no logs"));
        return Reply.ok(list);
    }

    private Reply whichDay(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        long from, to;
        try {
            from = f.parse(q.get("monthStart").trim()).getTime();
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(q.get("monthEnd").trim()));
            c.add(Calendar.DAY_OF_MONTH, 1);
            to = c.getTimeInMillis();
        } catch (ParseException e) {
            return Reply.fail("-1", "bad date");
        }
        int type = msgType(q);
        Map<Integer, Integer> counts = new TreeMap<>();
        Calendar c = Calendar.getInstance();
        for (State.SmsLog l : st.smsLogs) {
            if (l.accountId != au.account.id || l.msgType != type || l.created < from || l.created >= to) continue;
            c.setTimeInMillis(l.created);
            counts.merge(c.get(Calendar.DAY_OF_MONTH), 1, Integer::sum);
        }
        Json.Arr list = Json.arr();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            list.add(Json.obj().put("cnt", e.getValue()).put("day", String.valueOf(e.getKey())));
        }
        if (list.size() == 0) return Reply.json(Reply.env("-2", Json.arr(), "no logs"));
        return Reply.ok(list);
    }

    static Json.Obj cloudNotifyJson(State.CloudNotify n) {
        return Json.obj()
                .put("id", n.id).put("userId", n.accountId)
                .put("smsTotalCount", n.smsTotal).put("smsLeftCount", n.smsLeft)
                .put("smsIsSend", n.smsIsSend).put("smsState", n.smsState)
                .put("vmsTotalCount", n.vmsTotal).put("vmsLeftCount", n.vmsLeft)
                .put("vmsIsCall", n.vmsIsCall).put("vmsState", n.vmsState);
    }

    private Reply cloudNotifyInfo(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.CloudNotify n = st.cloudNotify.get(au.account.id);
        if (n == null) return Reply.fail("-2", "service not bought");
        return Reply.ok(cloudNotifyJson(n));
    }

    private Reply cloudNotifyUpdate(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.CloudNotify n = st.cloudNotify.get(au.account.id);
        if (n == null || !String.valueOf(n.id).equals(q.get("cloudNotifyId").trim())) {
            return Reply.fail("-2", "service not bought");
        }
        Map<String, Object> bean = Json.parseObject(q.get("bean"));
        if (bean == null) return Reply.fail("-1", "bad bean");
        Integer sms = flag(bean.get("smsIsSend")), vms = flag(bean.get("vmsIsCall"));
        if (sms == null && vms == null) return Reply.fail("-1", "nothing to change");
        if (sms != null) n.smsIsSend = sms;
        if (vms != null) n.vmsIsCall = vms;
        return Reply.ok("");
    }

    private static Integer flag(Object v) {
        String s = Json.text(v);
        if ("0".equals(s)) return 0;
        if ("1".equals(s)) return 1;
        return null;
    }
}
