// Stand-in back end (stub server), server-and-device.md §1.5: the devices of each account.
// Device ids and passwords come in through Aes (fields did, pwd); the device list sends uid and pwd
// back through Aes. A device can be added only when stubs/devices.txt lists it and no account owns
// it yet. Names arrive URL-encoded (InputValidator.encodeName) and are kept and sent back as text.

import java.util.Map;

public final class DeviceApi implements Router.Api {
    private final State st;

    public DeviceApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/device/queryDevs.html", this::queryDevs);
        r.add("/device/addDev.html", this::addDev);
        r.add("/device/delDev.html", this::delDev);
        r.add("/device/editDevName.html", this::editDevName);
        r.add("/device/editDevPwd.html", this::editDevPwd);
        r.add("/devicechild/report.html", this::report);
    }

    private static String token(Req q) {
        return q.has("utoken") ? q.get("utoken") : q.get("token");
    }

    private static String name(String field) {
        return Req.decode(field).trim();
    }

    private Reply queryDevs(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String did = q.get("did").trim(), type = q.get("type").trim();
        Json.Arr list = Json.arr();
        for (State.Binding b : st.bindingsOf(au.account.id)) {
            if (!did.isEmpty() && !did.equals(b.did)) continue;
            if (!type.isEmpty() && !type.equals(b.type)) continue;
            list.add(Json.obj()
                    .put("id", String.valueOf(b.id))
                    .put("uid", Aes.encrypt(b.did))
                    .put("pwd", Aes.encrypt(b.pwd))
                    .put("name", b.name)
                    .put("type", b.type)
                    .put("isShareDevice", String.valueOf(b.share))
                    .put("shareDeviceId", String.valueOf(b.shareId)));
        }
        if (list.size() == 0) return Reply.json(Reply.env("-2", Json.arr(), "no devices"));
        return Reply.ok(list);
    }

    private Reply addDev(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return au.missing ? Reply.fail("-6", au.error()) : Reply.fail("-7", au.error());
        String did = State.decryptDid(q.get("did"));
        State.Device dev = did == null ? null : st.devices.get(did);
        if (dev == null) return Reply.fail("-2", "unknown device id");
        String name = name(q.get("name"));
        if (name.isEmpty() || name.length() > 64) return Reply.fail("-3", "bad device name");
        String pwd = Aes.decrypt(q.get("pwd"));
        if (pwd != null) pwd = Req.decode(pwd);
        if (pwd == null || pwd.isEmpty() || pwd.length() > 32) return Reply.fail("-4", "bad device password");
        if (st.ownerOf(did) != null || st.bindingOf(au.account.id, did) != null) return Reply.fail("-5", "device already bound");
        State.Binding b = new State.Binding();
        b.id = st.newId();
        b.accountId = au.account.id;
        b.did = did;
        b.pwd = pwd;
        b.name = name;
        b.type = q.get("type").trim().isEmpty() ? dev.type : q.get("type").trim();
        b.brand = q.get("brand");
        st.bindings.add(b);
        Log.line("DEVICE", "account " + au.account.id + " added " + did);
        return Reply.ok(String.valueOf(b.id));
    }

    private Reply delDev(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String did = State.decryptDid(q.get("did"));
        if (did == null) return Reply.fail("-2", "bad device id");
        State.Binding b = st.bindingOf(au.account.id, did);
        if (b == null) return Reply.fail("-2", "no such device");
        if (b.share) {
            st.bindings.remove(b);
        } else {
            st.removeDevice(b);
        }
        Log.line("DEVICE", "account " + au.account.id + " removed " + did + (b.share ? " (share)" : ""));
        return Reply.ok("");
    }

    private Reply editDevName(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String did = State.decryptDid(q.get("did"));
        State.Binding b = did == null ? null : st.bindingOf(au.account.id, did);
        if (b == null) return Reply.fail("-2", "bad device id");
        String name = name(q.get("name"));
        if (name.isEmpty() || name.length() > 64) return Reply.fail("-1", "bad device name");
        b.name = name;
        return Reply.ok("");
    }

    private Reply editDevPwd(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String did = State.decryptDid(q.get("did"));
        State.Binding b = did == null ? null : st.bindingOf(au.account.id, did);
        if (b == null) return Reply.fail("-1", "bad device id");
        String pwd = Aes.decrypt(q.get("pwd"));
        if (pwd == null || pwd.isEmpty() || pwd.length() > 32) return Reply.fail("-2", "bad device password");
        b.pwd = pwd;
        return Reply.ok("");
    }

    private Reply report(Req q) {
        State.Auth au = st.auth(token(q));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String did = State.decryptDid(q.get("did"));
        if (did == null || st.bindingOf(au.account.id, did) == null) return Reply.fail("-2", "bad device id");
        Map<String, Object> data = Json.parseObject(q.get("data"));
        if (data == null) return Reply.fail("-1", "bad data");
        st.subCameras.put(did, Json.write(data));
        return Reply.ok("");
    }
}
