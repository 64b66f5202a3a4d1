// Stand-in back end (stub server), server-and-device.md §1.2: accounts, sign-in, tokens and
// verification codes (/user/*). A verification code is made per request and session id (sid) and
// written to the log as a [VFCODE] line instead of going out by SMS or mail.
// Passwords travel through Aes (fields pwd, newp, oldp); the reply's pwd is Aes of the password.
// User names (nicknames) go out URL-encoded UTF-8.

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class AccountApi implements Router.Api {
    private final State st;

    public AccountApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/user/checktoken.html", this::checkToken);
        r.add("/user/login.html", this::login);
        r.add("/user/third_reg.html", this::thirdReg);
        r.add("/user/checkaccount.html", this::checkAccount);
        r.add("/user/getvfcode.html", this::getVfCode);
        r.add("/user/check_vfcode.html", this::checkVfCode);
        r.add("/user/reg.html", this::reg);
        r.add("/user/forgetpwd.html", this::forgetPwd);
        r.add("/user/modename.html", this::modName);
        r.add("/user/modphone.html", this::modPhone);
        r.add("/user/modemail.html", this::modEmail);
        r.add("/user/unregister.html", this::unregister);
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    static boolean validPassword(String p) {
        return p != null && p.length() >= 6 && p.length() <= 20;
    }

    private Reply checkToken(Req q) {
        State.Auth au = st.auth(q.get("tk"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        State.Account a = au.account;
        return Reply.ok(Json.obj()
                .put("name", enc(a.nickname))
                .put("ip", a.lastIp)
                .put("id", String.valueOf(a.id))
                .put("phone", a.phone)
                .put("email", a.email)
                .put("pwd", Aes.encrypt(a.password)));
    }

    private Json.Obj userInfo(State.Account a) {
        return Json.obj()
                .put("id", String.valueOf(a.id))
                .put("phone", a.phone)
                .put("email", a.email)
                .put("pwd", Aes.encrypt(a.password))
                .put("ip", a.lastIp)
                .put("username", enc(a.nickname))
                .put("token", a.token);
    }

    private Reply login(Req q) {
        State.Account a = st.findAccount(q.get("name").trim());
        String pwd = Aes.decrypt(q.get("pwd"));
        if (a == null || pwd == null || !pwd.equals(a.password)) {
            return Reply.fail("-2", "wrong account or password");
        }
        a.lastIp = q.remoteIp;
        st.issueToken(a);
        Log.line("LOGIN", "account " + a.id + " (" + (a.phone.isEmpty() ? a.email : a.phone) + ")");
        return Reply.ok(userInfo(a));
    }

    private Reply thirdReg(Req q) {
        String name = q.get("name").trim();
        String openid = q.get("openid").trim();
        if (name.isEmpty()) return Reply.fail("-2", "bad name");
        if (openid.isEmpty()) return Reply.fail("-3", "bad password");
        State.Account a = null;
        for (State.Account x : st.accounts.values()) if (openid.equals(x.openid)) a = x;
        if (a == null) {
            a = new State.Account();
            a.id = st.newId();
            a.openid = openid;
            a.nickname = name;
            a.password = st.randomHex(6);
            st.accounts.put(a.id, a);
        }
        a.lastIp = q.remoteIp;
        st.issueToken(a);
        return Reply.ok(Json.obj().put("token", a.token).put("pwd", Aes.encrypt(a.password)));
    }

    private Reply checkAccount(Req q) {
        String acc = q.get("email_phone").trim();
        if (!State.isPhone(acc) && !State.isEmail(acc)) return Reply.fail("-5", "not a phone number or e-mail address");
        if (st.findAccount(acc) != null) return Reply.fail("-4", "account exists");
        return Reply.fail("-3", "account free");
    }

    private Reply getVfCode(Req q) {
        String target = q.get("email_phone").trim();
        String type = q.get("type");
        if (!type.equals("0") && !type.equals("1") && !type.equals("2") && !type.equals("4")) {
            return Reply.fail("-4", "invalid request type");
        }
        boolean phone = State.isPhone(target), mail = State.isEmail(target);
        if ((type.equals("2") && !phone) || (type.equals("4") && !mail) || (!phone && !mail)) {
            return Reply.fail("-2", "bad phone number or account");
        }
        if (type.equals("0") && st.findAccount(target) != null) return Reply.fail("-4", "account exists");
        if (type.equals("1") && st.findAccount(target) == null) return Reply.fail("-4", "no such account");
        long now = System.currentTimeMillis();
        for (State.CodeSession s : st.codes.values()) {
            if (s.target.equalsIgnoreCase(target) && s.type.equals(type) && now - s.created < st.codeIntervalMs) {
                return Reply.fail("-3", "too frequent");
            }
        }
        st.codes.values().removeIf(s -> s.expires < now - 3600_000L);
        State.CodeSession s = new State.CodeSession();
        s.sid = st.randomHex(16);
        s.target = target;
        s.type = type;
        s.lang = q.get("lang");
        s.code = st.randomDigits(6);
        s.created = now;
        s.expires = now + st.codeTtlMs;
        st.codes.put(s.sid, s);
        Log.line("VFCODE", "to=" + target + " type=" + type + " sid=" + s.sid + " code=" + s.code
                + " (valid " + (st.codeTtlMs / 1000) + " s)");
        return Reply.ok(s.sid);
    }

    private String sid(Req q) {
        String sid = q.header("sid");
        return sid.isEmpty() ? q.get("sid") : sid;
    }

    private Reply checkVfCode(Req q) {
        State.CodeSession s = st.codes.get(sid(q));
        if (s == null) return Reply.fail("-6", "invalid session");
        if (s.used) return Reply.fail("-3", "code already used");
        if (s.expires < System.currentTimeMillis()) return Reply.fail("-2", "code expired");
        if (s.wrongTries >= State.CODE_TRIES) return Reply.fail("-7", "too many wrong codes, request a new one");
        if (!s.code.equals(q.get("vfcode").trim())) {
            s.wrongTries++;
            return Reply.fail("-4", "wrong code");
        }
        s.verified = true;
        return Reply.ok("");
    }

    private Reply reg(Req q) {
        State.CodeSession s = st.codes.get(sid(q));
        String name = q.get("name").trim();
        if (s == null || s.used || s.expires < System.currentTimeMillis() || s.wrongTries >= State.CODE_TRIES) {
            return Reply.fail("-2", "code expired");
        }
        if (!s.type.equals("0") || !s.target.equalsIgnoreCase(name) || !s.code.equals(q.get("vfcode").trim())) {
            s.wrongTries++;
            return Reply.fail("-3", "wrong code");
        }
        boolean phone = State.isPhone(name), mail = State.isEmail(name);
        if ((!phone && !mail) || st.findAccount(name) != null) return Reply.fail("-4", "bad user name");
        String pwd = Aes.decrypt(q.get("pwd"));
        if (!validPassword(pwd)) return Reply.fail("-5", "bad password");
        s.used = true;
        State.Account a = new State.Account();
        a.id = st.newId();
        if (phone) a.phone = name;
        else a.email = name;
        a.password = pwd;
        a.nickname = name;
        st.accounts.put(a.id, a);
        Log.line("REG", "account " + a.id + " " + name);
        return Reply.ok(String.valueOf(a.id));
    }

    /** A verified, unused "forgot password" code session for this account, or null. */
    private State.CodeSession verifiedReset(State.Account a) {
        long now = System.currentTimeMillis();
        for (State.CodeSession s : st.codes.values()) {
            if (s.verified && !s.used && s.type.equals("1") && s.expires >= now
                    && (s.target.equals(a.phone) || s.target.equalsIgnoreCase(a.email))) return s;
        }
        return null;
    }

    private Reply forgetPwd(Req q) {
        String name = q.get("email_phone").trim();
        if (q.get("newp").isEmpty() || q.get("oldp").isEmpty()) return Reply.fail("-6", "new or old password empty");
        String newp = Aes.decrypt(q.get("newp"));
        String oldp = Aes.decrypt(q.get("oldp"));
        if (!validPassword(newp) || oldp == null) return Reply.fail("-7", "password must be 6 to 20 characters");
        State.Account byName = name.isEmpty() ? null : st.findAccount(name);
        State.Auth au = st.auth(q.get("token"));
        State.Account a;
        if (au.ok() && (name.isEmpty() || byName == au.account)) {
            a = au.account;                                   // change while logged in: the token stays
            if (!oldp.equals(a.password)) return Reply.fail("-5", "old password wrong");
            a.password = newp;
            Log.line("PASSWORD", "account " + a.id + " password changed");
            return Reply.ok(a.token);
        } else if (byName != null && verifiedReset(byName) != null) {
            a = byName;                                       // reset after a checked code
            verifiedReset(byName).used = true;
        } else if (byName == null) {
            return Reply.fail("-2", "bad account");
        } else {
            return Reply.fail(au.code(), au.error());
        }
        a.password = newp;                                    // reset: a new token ends other sessions
        String token = st.issueToken(a);
        Log.line("PASSWORD", "account " + a.id + " password reset");
        return Reply.ok(token);
    }

    private Reply modName(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        String name = q.get("name").trim();
        if (name.isEmpty() || name.length() > 32) return Reply.fail("-2", "bad nickname");
        au.account.nickname = name;
        return Reply.ok("");
    }

    private Reply modPhone(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        String phone = q.get("phone").trim();
        State.Account other = st.findAccount(phone);
        if (!State.isPhone(phone) || (other != null && other != au.account)) return Reply.fail("-2", "phone number invalid or bound");
        au.account.phone = phone;
        return Reply.ok("");
    }

    private Reply modEmail(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail("-3", au.error());
        String email = q.get("email").trim();
        State.Account other = st.findAccount(email);
        if (!State.isEmail(email) || (other != null && other != au.account)) return Reply.fail("-2", "e-mail address invalid or bound");
        au.account.email = email;
        return Reply.ok("");
    }

    private Reply unregister(Req q) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return Reply.fail(au.code(), au.error());
        Log.line("UNREGISTER", "account " + au.account.id);
        st.removeAccount(au.account);
        return Reply.ok("");
    }
}
