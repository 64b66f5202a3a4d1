// Stand-in back end (stub server), server-and-device.md §1.8 (second half): friends. One row per
// direction, the shape of dto.Friends: {id (the row id, sent back as shareId), userId (the row's
// owner), friendId, friendNickName (the owner's note name for the friend), state (0 request,
// 1 friends), createTime ("yyyy-MM-dd HH:mm:ss"), added (state 1), user{id, username, phone,
// email}}. In the request list `user` is the applicant (userId); in the friend list it is the friend.
// A request is the row applicant -> target with state 0; /friend/confirm.html by the target turns it
// into state 1 and adds the row target -> applicant, so both see each other.
//
// Paths and fields this stand-in defines (the app has no URL for them; the missing friends screen
// needs them):
//   /friend/list.html    token -> GsonResultBean<List<Friends>> the caller's friends (state 1);
//                        "-2" none
//   /friend/search.html  token, account (phone number or e-mail address, exact, e-mail
//                        case-insensitive) -> GsonResultBean<List<User{id, username, phone, email}>>;
//                        "-2" no such user (the caller is never found)
// Sharing an own device with a friend (activity.FirendListOfDeviceShareActivity): a share is a
// binding of the friend's with share true and its own shareDeviceId; the friend's device list then
// holds the device, the owner's is unchanged, and the friend deleting it removes only the share.
//   /friend/shareList.html   token, deviceId (the owner's remote id) -> [{friendId, shareDeviceId}];
//                            "-2" not shared
//   /friend/shareDevice.html token, deviceId, friendId -> shareDeviceId; "-2" not the caller's device,
//                            "-5" not a friend, "-6" the friend already has the device
//   /friend/cancelShare.html token, shareDeviceId -> ""; "-2" no such share of the caller's device
// Token failures: "-3" expired / "-4" missing (State.Auth).

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FriendApi implements Router.Api {

    static final class Row {
        int id, userId, friendId, state;
        String nick = "";
        long created;
    }

    private final State st;
    private final Map<Integer, Row> rows = new LinkedHashMap<>();

    public FriendApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/friend/applylist.html", this::applyList);
        r.add("/friend/confirm.html", this::confirm);
        r.add("/friend/apply.html", this::apply);
        r.add("/friend/delete.html", this::delete);
        r.add("/friend/editNickName.html", this::editNickName);
        r.add("/friend/list.html", this::list);
        r.add("/friend/search.html", this::search);
        r.add("/friend/shareList.html", this::shareList);
        r.add("/friend/shareDevice.html", this::shareDevice);
        r.add("/friend/cancelShare.html", this::cancelShare);
    }

    private Json.Obj userJson(State.Account a) {
        return Json.obj().put("id", a.id).put("username", a.nickname).put("phone", a.phone).put("email", a.email);
    }

    private Json.Obj rowJson(Row r, State.Account shown) {
        return Json.obj()
                .put("id", r.id)
                .put("userId", r.userId)
                .put("friendId", r.friendId)
                .put("friendNickName", r.nick)
                .put("state", r.state)
                .put("added", r.state == 1)
                .put("createTime", ShopApi.time(r.created))
                .put("user", userJson(shown));
    }

    /** The row owner -> friend, or null. */
    private Row row(int owner, int friend) {
        for (Row r : rows.values()) if (r.userId == owner && r.friendId == friend) return r;
        return null;
    }

    private Reply applyList(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        String state = ShopApi.f(q, "state").isEmpty() ? "0" : ShopApi.f(q, "state");
        Json.Arr arr = Json.arr();
        for (Row r : rows.values()) {
            State.Account applicant = st.accounts.get(r.userId);
            if (r.friendId != au.account.id || !state.equals(String.valueOf(r.state)) || applicant == null) continue;
            arr.add(rowJson(r, applicant));
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no requests"));
        return Reply.ok(arr);
    }

    private Reply confirm(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Row r = rows.get(ShopApi.num(ShopApi.f(q, "shareId"), -1));
        int applicantId = ShopApi.num(ShopApi.f(q, "friendId"), -1);
        State.Account applicant = st.accounts.get(applicantId);
        if (r == null || applicant == null || r.friendId != au.account.id || r.userId != applicantId || r.state != 0) {
            return Reply.fail("-2", "no such request");
        }
        if (!ShopApi.f(q, "state").equals("1")) return Reply.fail("-3", "state must be 1 (accept)");
        String nick = ShopApi.f(q, "friendNickNmae");
        if (nick.isEmpty()) nick = ShopApi.f(q, "friendNickName");
        if (nick.isEmpty()) nick = applicant.nickname;
        r.state = 1;
        Row back = row(au.account.id, applicantId);
        if (back == null) {
            back = new Row();
            back.id = st.newId();
            back.userId = au.account.id;
            back.friendId = applicantId;
            back.created = System.currentTimeMillis();
            rows.put(back.id, back);
        }
        back.state = 1;
        back.nick = nick;
        Log.line("FRIEND", "accounts " + applicantId + " and " + au.account.id + " are friends");
        return Reply.ok("");
    }

    private Reply apply(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.Account target = st.accounts.get(ShopApi.num(ShopApi.f(q, "friendId"), -1));
        if (target == null || target == au.account) return Reply.fail("-2", "no such user");
        Row r = row(au.account.id, target.id);
        if (r != null && r.state == 0) return Reply.fail("-4", "already applied");
        if (r != null) return Reply.fail("-5", "already friends");
        r = new Row();
        r.id = st.newId();
        r.userId = au.account.id;
        r.friendId = target.id;
        r.nick = ShopApi.f(q, "friendNickName").isEmpty() ? target.nickname : ShopApi.f(q, "friendNickName");
        r.created = System.currentTimeMillis();
        rows.put(r.id, r);
        Log.line("FRIEND", "account " + au.account.id + " asks " + target.id + " to be friends");
        return Reply.ok(String.valueOf(r.id));
    }

    private Reply delete(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        int other = ShopApi.num(ShopApi.f(q, "friendId"), -1), me = au.account.id;
        boolean removed = rows.values().removeIf(r -> (r.userId == me && r.friendId == other) || (r.userId == other && r.friendId == me));
        if (!removed) return Reply.fail("-2", "not a friend");
        return Reply.ok("");
    }

    private Reply editNickName(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Row r = rows.get(ShopApi.num(ShopApi.f(q, "shareId"), -1));
        if (r == null || r.userId != au.account.id) return Reply.fail("-2", "no such friend");
        String nick = ShopApi.f(q, "nickName");
        if (nick.isEmpty() || nick.length() > 32) return Reply.fail("-3", "bad note name");
        r.nick = nick;
        return Reply.ok("");
    }

    private Reply list(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Json.Arr arr = Json.arr();
        for (Row r : rows.values()) {
            State.Account friend = st.accounts.get(r.friendId);
            if (r.userId != au.account.id || r.state != 1 || friend == null) continue;
            arr.add(rowJson(r, friend));
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "no friends"));
        return Reply.ok(arr);
    }

    private Reply search(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.Account a = st.findAccount(ShopApi.f(q, "account"));
        List<Json.Obj> found = new ArrayList<>();
        if (a != null && a != au.account) found.add(userJson(a));
        if (found.isEmpty()) return Reply.json(Reply.env("-2", Json.arr(), "no such user"));
        return Reply.ok(found);
    }

    /** The caller's own device with this remote id, or null. */
    private State.Binding ownDevice(State.Account owner, String deviceId) {
        int id = ShopApi.num(deviceId, -1);
        for (State.Binding b : st.bindingsOf(owner.id)) if (b.id == id && !b.share) return b;
        return null;
    }

    private Reply shareList(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.Binding own = ownDevice(au.account, ShopApi.f(q, "deviceId"));
        if (own == null) return Reply.fail("-2", "not the caller's device");
        Json.Arr arr = Json.arr();
        for (State.Binding b : st.bindings) {
            if (!b.share || !b.did.equals(own.did)) continue;
            arr.add(Json.obj().put("friendId", String.valueOf(b.accountId)).put("shareDeviceId", String.valueOf(b.shareId)));
        }
        if (arr.size() == 0) return Reply.json(Reply.env("-2", arr, "not shared"));
        return Reply.ok(arr);
    }

    private Reply shareDevice(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.Binding own = ownDevice(au.account, ShopApi.f(q, "deviceId"));
        if (own == null) return Reply.fail("-2", "not the caller's device");
        int friendId = ShopApi.num(ShopApi.f(q, "friendId"), -1);
        Row r = row(au.account.id, friendId);
        if (r == null || r.state != 1) return Reply.fail("-5", "not a friend");
        if (st.bindingOf(friendId, own.did) != null) return Reply.fail("-6", "the friend has the device");
        State.Binding b = new State.Binding();
        b.id = st.newId();
        b.accountId = friendId;
        b.did = own.did;
        b.pwd = own.pwd;
        b.name = own.name;
        b.type = own.type;
        b.brand = own.brand;
        b.share = true;
        b.shareId = st.newId();
        st.bindings.add(b);
        Log.line("FRIEND", "account " + au.account.id + " shares " + own.did + " with " + friendId);
        return Reply.ok(String.valueOf(b.shareId));
    }

    private Reply cancelShare(Req q) {
        State.Auth au = st.auth(ShopApi.f(q, "token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        int shareId = ShopApi.num(ShopApi.f(q, "shareDeviceId"), -1);
        boolean removed = st.bindings.removeIf(b -> {
            State.Binding own = b.share && b.shareId == shareId ? st.ownerOf(b.did) : null;
            return own != null && own.accountId == au.account.id;
        });
        if (!removed) return Reply.fail("-2", "no such share");
        return Reply.ok("");
    }
}
