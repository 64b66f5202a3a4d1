// Stand-in back end (stub server): the state the back end keeps, in memory. Loaded at start from
// stubs/devices.txt (`did password typecode name`) and stubs/accounts.txt
// (`account password nickname [did,did,…]`); everything else starts empty and changes only through
// requests. Every route runs under this object's lock (see Router), so plain collections are used.

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    // ---- records ----

    public static final class Account {
        public int id;
        public String phone = "";
        public String email = "";
        public String password = "";      // clear text
        public String nickname = "";      // clear text (sent URL-encoded)
        public String openid = "";        // third-party sign-in id, "" for own accounts
        public String lastIp = "";
        public String token = "";         // the one live token ("" when logged out)
        public long tokenExpires;
    }

    /** A device as it exists in the world (stubs/devices.txt). */
    public static final class Device {
        public String did, password, type, name;
    }

    /** A device in an account's list: owned (share == false) or shared to it (share == true). */
    public static final class Binding {
        public int id;                    // remote id ("id" in queryDevs)
        public int accountId;
        public String did, pwd, name, type;
        public boolean share;
        public int shareId;               // "shareDeviceId"; 0 for owned devices
        public String brand = "";
    }

    /** A verification-code session, keyed by its sid. */
    public static final class CodeSession {
        public String sid, target, type, code, lang;
        public long created, expires;
        public int wrongTries;
        public boolean verified;          // check_vfcode accepted the code
        public boolean used;              // consumed by reg / forgetpwd
    }

    /** A push mapping: push token <-> device (icp/*). */
    public static final class Mapping {
        public String mid, token, did, os, pkgname, imei, lang, devtype;
        public String sound = "";
        public String ispush = "1";       // "1" push on, "0" off (as /icp/updatepush.html sends)
    }

    public static final class PushPhone {
        public int id, accountId;
        public String phone;
        public int state;                 // 0 alerts on, 1 off
    }

    /** The SMS / voice counters of one account (dto.UserCloudNotify). */
    public static final class CloudNotify {
        public int id, accountId;
        public int smsTotal, smsLeft, smsIsSend, smsState;   // 0 = on / normal
        public int vmsTotal, vmsLeft, vmsIsCall, vmsState;
    }

    /** One bought notify service of a device (pref <did>_n<type>, type "a" SMS / "b" voice). */
    public static final class NotifyService {
        public String id, did, type, phone;
        public int accountId;
    }

    /** One bought storage service of a device (pref <did>_s<type>, type "0" pictures / "1" video). */
    public static final class StorageService {
        public String id, did, type, serid;
        public int accountId;
        public long buyTime, endTime;
        public String ispush = "0";       // "0" storing on, "1" off
    }

    public static final class SmsLog {
        public int id, accountId, msgType;   // 0 SMS, 1 voice
        public String phone, content;        // content: JSON object text
        public long created;
        public String bizId, reqId, callId;
    }

    // ---- state ----

    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Account> accounts = new LinkedHashMap<>();
    public final List<Binding> bindings = new ArrayList<>();
    public final Map<String, CodeSession> codes = new HashMap<>();
    public final Map<String, Mapping> mappings = new LinkedHashMap<>();
    public final List<PushPhone> pushPhones = new ArrayList<>();
    public final Map<Integer, CloudNotify> cloudNotify = new HashMap<>();
    public final Map<String, NotifyService> notifyServices = new LinkedHashMap<>();
    public final Map<String, StorageService> storageServices = new LinkedHashMap<>();
    public final List<SmsLog> smsLogs = new ArrayList<>();
    public final Map<String, String> subCameras = new HashMap<>();        // did -> last report JSON
    public final Set<String> deletedCloudKeys = new HashSet<>();
    public final Set<String> paidOrders = new HashSet<>();
    public final Map<String, List<Json.Obj>> pushQueue = new HashMap<>();  // push token -> messages

    private int nextId = 1;
    private final SecureRandom random = new SecureRandom();

    // ---- settings (system properties) ----

    public final Path devicesFile = Path.of(System.getProperty("stub.devices", "stubs/devices.txt"));
    public final Path accountsFile = Path.of(System.getProperty("stub.accounts", "stubs/accounts.txt"));
    public final Path cloudRoot = Path.of(System.getProperty("stub.cloud", "stubs/cloud"));
    public final Path mediaRoot = Path.of(System.getProperty("stub.media", "stubs/media"));
    public final Path releasesFile = Path.of(System.getProperty("stub.releases", "stubs/server/releases.txt"));
    public final long tokenTtlMs = 1000L * Long.getLong("stub.token.ttl", 30L * 24 * 3600);
    public final long codeTtlMs = 1000L * Long.getLong("stub.vfcode.ttl", 300);
    public final long codeIntervalMs = 1000L * Long.getLong("stub.vfcode.interval", 60);
    public static final int CODE_TRIES = 5;

    public int newId() { return nextId++; }

    /** Random lower-case hex of n bytes. */
    public String randomHex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    public String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    // ---- loading ----

    public void load() throws IOException {
        if (Files.isRegularFile(devicesFile)) {
            for (String[] f : rows(devicesFile)) {
                if (f.length < 4) { Log.line("WARN", devicesFile + ": skipped line " + String.join(" ", f)); continue; }
                Device d = new Device();
                d.did = f[0];
                d.password = f[1];
                d.type = f[2];
                d.name = String.join(" ", java.util.Arrays.copyOfRange(f, 3, f.length));
                devices.put(d.did, d);
            }
        } else {
            Log.line("WARN", "no device list at " + devicesFile.toAbsolutePath());
        }
        if (Files.isRegularFile(accountsFile)) {
            for (String[] f : rows(accountsFile)) {
                if (f.length < 3) { Log.line("WARN", accountsFile + ": skipped line " + String.join(" ", f)); continue; }
                Account a = new Account();
                a.id = newId();
                if (isPhone(f[0])) a.phone = f[0];
                else a.email = f[0];
                a.password = f[1];
                a.nickname = f[2];
                accounts.put(a.id, a);
                if (f.length > 3) {
                    for (String did : f[3].split(",")) {
                        did = did.trim();
                        if (did.isEmpty()) continue;
                        Device d = devices.get(did);
                        if (d == null) { Log.line("WARN", "account " + f[0] + ": unknown did " + did); continue; }
                        if (ownerOf(did) != null) { Log.line("WARN", "did " + did + " bound twice"); continue; }
                        Binding b = new Binding();
                        b.id = newId();
                        b.accountId = a.id;
                        b.did = d.did;
                        b.pwd = d.password;
                        b.name = d.name;
                        b.type = d.type;
                        bindings.add(b);
                    }
                }
            }
        } else {
            Log.line("WARN", "no account list at " + accountsFile.toAbsolutePath());
        }
        Log.line("STATE", devices.size() + " devices, " + accounts.size() + " accounts, "
                + bindings.size() + " bound devices");
    }

    /** Non-empty, non-comment lines split on whitespace. */
    public static List<String[]> rows(Path file) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (!line.isEmpty()) out.add(line.split("\\s+"));
        }
        return out;
    }

    // ---- accounts and tokens ----

    public static boolean isPhone(String s) {
        return s != null && s.matches("\\+?[0-9]{6,15}");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** The account whose phone or e-mail is this name (case-insensitive for e-mail). */
    public Account findAccount(String name) {
        if (name == null || name.isEmpty()) return null;
        for (Account a : accounts.values()) {
            if (name.equals(a.phone) || name.equalsIgnoreCase(a.email)) return a;
        }
        return null;
    }

    public String issueToken(Account a) {
        a.token = randomHex(16);
        a.tokenExpires = System.currentTimeMillis() + tokenTtlMs;
        return a.token;
    }

    /** Result of a token check: the account, or the reason it failed. */
    public static final class Auth {
        public final Account account;
        public final boolean missing;     // no token sent: "not logged in"
        Auth(Account a, boolean missing) { this.account = a; this.missing = missing; }
        public boolean ok() { return account != null; }
        /** The status for a failure under the usual table: "-4" not logged in, "-3" expired. */
        public String code() { return missing ? "-4" : "-3"; }
        public String error() { return missing ? "not logged in" : "token expired or invalid"; }
    }

    public Auth auth(String token) {
        if (token == null || token.trim().isEmpty()) return new Auth(null, true);
        long now = System.currentTimeMillis();
        for (Account a : accounts.values()) {
            if (token.equals(a.token)) {
                if (a.tokenExpires < now) { a.token = ""; return new Auth(null, false); }
                return new Auth(a, false);
            }
        }
        return new Auth(null, false);
    }

    // ---- devices ----

    public Binding ownerOf(String did) {
        for (Binding b : bindings) if (!b.share && b.did.equals(did)) return b;
        return null;
    }

    public List<Binding> bindingsOf(int accountId) {
        List<Binding> l = new ArrayList<>();
        for (Binding b : bindings) if (b.accountId == accountId) l.add(b);
        return l;
    }

    /** The account's own or shared entry for did. */
    public Binding bindingOf(int accountId, String did) {
        for (Binding b : bindings) if (b.accountId == accountId && b.did.equals(did)) return b;
        return null;
    }

    /** Account ids that see did (owner and those it is shared with). */
    public Set<Integer> accountsSeeing(String did) {
        Set<Integer> s = new HashSet<>();
        for (Binding b : bindings) if (b.did.equals(did)) s.add(b.accountId);
        return s;
    }

    /** A did sent through AES (and possibly URL-encoded before that); null when it does not decrypt. */
    public static String decryptDid(String field) {
        String clear = Aes.decrypt(field);
        if (clear == null) return null;
        clear = Req.decode(clear).trim();
        return clear.isEmpty() ? null : clear;
    }

    /** Drops every trace of an account (unregister). */
    public void removeAccount(Account a) {
        List<Binding> own = new ArrayList<>();
        for (Binding b : bindings) if (b.accountId == a.id && !b.share) own.add(b);
        for (Binding b : own) removeDevice(b);
        bindings.removeIf(b -> b.accountId == a.id);
        pushPhones.removeIf(p -> p.accountId == a.id);
        cloudNotify.remove(a.id);
        notifyServices.values().removeIf(n -> n.accountId == a.id);
        storageServices.values().removeIf(s -> s.accountId == a.id);
        smsLogs.removeIf(l -> l.accountId == a.id);
        accounts.remove(a.id);
    }

    /** Removes an owned device with its shares and sub-camera report. */
    public void removeDevice(Binding owned) {
        bindings.removeIf(b -> b.did.equals(owned.did));
        subCameras.remove(owned.did);
    }
}
