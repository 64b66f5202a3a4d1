// Stand-in back end (stub server), server-and-device.md §1.6: push mappings (/icp/*). A mapping ties
// one push token (pref gcm_token) to one device id; its mid is what the app keeps as pref <did>_m.
// Device events (EventApi) are queued as push messages for every mapping of the device whose push
// switch is on.

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PushApi implements Router.Api {
    private final State st;

    public PushApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/icp/sync.html", this::sync);
        r.add("/icp/mapping.html", this::mapping);
        r.add("/icp/updatesound.html", this::updateSound);
        r.add("/icp/updatepush.html", this::updatePush);
        r.add("/icp/delmappings.html", this::delMappings);
    }

    private static Json.Obj status(String status, String error) {
        return Json.obj().put("status", status).put("error", error).put("result", error);
    }

    private State.Mapping upsert(Req q, String did, String devtype) {
        String token = q.get("token").trim();
        State.Mapping m = null;
        for (State.Mapping x : st.mappings.values()) if (x.token.equals(token) && x.did.equals(did)) m = x;
        if (m == null) {
            m = new State.Mapping();
            m.mid = String.valueOf(st.newId());
            m.token = token;
            m.did = did;
            st.mappings.put(m.mid, m);
        }
        m.os = q.get("os").trim();
        m.pkgname = q.get("pkgname").trim();
        m.imei = q.get("imei").trim();
        m.lang = q.get("lang").trim();
        if (devtype != null && !devtype.isEmpty()) m.devtype = devtype;
        return m;
    }

    @SuppressWarnings("unchecked")
    private Reply sync(Req q) {
        String token = q.get("token").trim();
        if (token.isEmpty()) return Reply.json(status("-1", "no push token"));
        Map<String, Object> dids = Json.parseObject(q.get("dids"));
        if (dids == null || !(dids.get("data") instanceof List)) return Reply.json(status("-1", "bad dids"));
        Set<String> listed = new LinkedHashSet<>();
        List<State.Mapping> out = new ArrayList<>();
        for (Object o : (List<Object>) dids.get("data")) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> item = (Map<String, Object>) o;
            String did = Json.text(item.get("did"));
            if (did == null || did.trim().isEmpty() || !listed.add(did.trim())) continue;
            out.add(upsert(q, did.trim(), Json.text(item.get("devtype"))));
        }
        st.mappings.values().removeIf(m -> m.token.equals(token) && !listed.contains(m.did));
        if (out.isEmpty()) return Reply.json(status("0", ""));
        Json.Arr data = Json.arr();
        for (State.Mapping m : out) data.add(Json.obj().put(m.did, m.mid));
        return Reply.json(Json.obj().put("status", "0").put("count", String.valueOf(data.size()))
                .put("data", data).put("error", ""));
    }

    private Reply mapping(Req q) {
        String did = q.get("did").trim();
        if (q.get("token").trim().isEmpty()) return Reply.json(status("-1", "no push token"));
        if (did.isEmpty()) return Reply.json(status("-2", "no device id"));
        State.Mapping m = upsert(q, did, q.get("devtype").trim());
        return Reply.json(Json.obj().put("status", "0").put("mid", m.mid).put("did", m.did).put("error", ""));
    }

    private Reply updateSound(Req q) {
        State.Mapping m = st.mappings.get(q.get("mid").trim());
        if (m == null) return Reply.json(status("-2", "no such mapping"));
        m.sound = q.get("soundname").trim();
        return Reply.json(status("0", ""));
    }

    private Reply updatePush(Req q) {
        State.Mapping m = st.mappings.get(q.get("mid").trim());
        String on = q.get("ispush").trim();
        if (m == null) return Reply.json(status("-2", "no such mapping"));
        if (!on.equals("0") && !on.equals("1")) return Reply.json(status("-1", "bad ispush"));
        m.ispush = on;
        return Reply.json(status("0", ""));
    }

    private Reply delMappings(Req q) {
        int n = 0;
        for (String mid : q.get("mids").split(",")) {
            if (st.mappings.remove(mid.trim()) != null) n++;
        }
        return Reply.ok(String.valueOf(n));
    }
}
