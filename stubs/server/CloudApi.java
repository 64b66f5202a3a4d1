// Stand-in back end (stub server), server-and-device.md §1.4: cloud storage. The cloud files of a
// device are the files a person puts under stubs/cloud/<did>/<yyyyMMdd>/<name>; pictures
// (.jpg .jpeg .png) form the "img" folder and videos (.mp4 .m3u8 .ts) the "vod" folder. Nothing is
// made up. A file's key is <rootdir>/<did>/<img|vod>/<prefix><yyyyMMdd>/<name>. Deleting a key
// hides it for this server run (the file on disk stays). /alioss/geturl.html signs a URL
// /cloudfile/<key>?e=<expiry s>&s=<signature> on the host that was asked, served here.
// Storage services (/cloudservice/*) exist only after a paid order (PayApi).

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class CloudApi implements Router.Api {
    private final State st;
    private final byte[] signKey;
    private static final long URL_TTL_S = 3600;

    public CloudApi(State st) {
        this.st = st;
        this.signKey = st.randomHex(16).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void register(Router r) {
        r.add("/cloudservice/storageinfo.html", this::storageInfo);
        r.add("/cloudservice/storageswtich.html", this::storageSwitch);
        r.add("/alioss/whichdayofmonth.html", this::whichDayOfMonth);
        r.add("/alioss/getfiles.html", this::getFiles);
        r.add("/alioss/delobj.html", this::delObj);
        r.add("/alioss/geturl.html", this::getUrl);
        r.addPrefix("/cloudfile/", this::cloudFile);
    }

    // ---- storage services ----

    private Reply storageInfo(Req q) {
        State.StorageService s = st.storageServices.get(q.get("id").trim());
        if (s == null) return Reply.json(Json.obj().put("status", "-2").put("error", "no such storage service"));
        long now = System.currentTimeMillis();
        return Reply.json(Json.obj()
                .put("status", "0")
                .put("state", s.endTime > now ? "0" : "1")
                .put("buytime", String.valueOf(s.buyTime))
                .put("endtime", String.valueOf(s.endTime))
                .put("ispush", s.ispush)
                .put("serviceno", s.serid)
                .put("error", ""));
    }

    private Reply storageSwitch(Req q) {
        State.StorageService s = st.storageServices.get(q.get("id").trim());
        String oc = q.get("oc").trim();
        if (s == null) return Reply.json(Json.obj().put("status", "-2").put("error", "no such storage service"));
        if (!oc.equals("0") && !oc.equals("1")) return Reply.json(Json.obj().put("status", "-1").put("error", "bad oc"));
        s.ispush = oc;
        return Reply.json(Json.obj().put("status", "0").put("error", ""));
    }

    // ---- files ----

    static boolean isImage(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png");
    }

    static boolean isVideo(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        return n.endsWith(".mp4") || n.endsWith(".m3u8") || n.endsWith(".ts");
    }

    private static boolean ofKind(String name, String kind) {
        return "vod".equals(kind) ? isVideo(name) : isImage(name);
    }

    private static Json.Obj fail(String status, String result) {
        return Json.obj().put("status", status).put("count", "0").put("data", Json.arr()).put("result", result);
    }

    /** The account's check for a device: null when allowed, else the reply. */
    private Json.Obj deny(Req q, String did) {
        State.Auth au = st.auth(q.get("token"));
        if (!au.ok()) return fail(au.code(), au.error());
        if (did == null || st.bindingOf(au.account.id, did) == null) return fail("-1", "not your device");
        return null;
    }

    private String key(Req q, String did, String kind, String day, String name) {
        String root = q.get("rootdir").trim().isEmpty() ? "cloud" : q.get("rootdir").trim();
        String prefix = q.has("prefix") ? q.get("prefix").trim() : "day_";
        return root + "/" + did + "/" + kind + "/" + prefix + day + "/" + name;
    }

    /** Visible files of one day folder, sorted by name. */
    private List<Path> files(String did, String day, String kind) throws Exception {
        List<Path> out = new ArrayList<>();
        Path dir = Router.safeResolve(st.cloudRoot, did + "/" + day);
        if (dir == null || !Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            s.filter(Files::isRegularFile).sorted().forEach(out::add);
        }
        out.removeIf(p -> !ofKind(p.getFileName().toString(), kind)
                || st.deletedCloudKeys.contains(did + "/" + day + "/" + p.getFileName()));
        return out;
    }

    private Reply whichDayOfMonth(Req q) throws Exception {
        String did = q.get("did").trim();
        Json.Obj d = deny(q, did);
        if (d != null) return Reply.json(d);
        String ym = q.get("ym").trim();
        String kind = q.get("imgvoddir").trim();
        if (!ym.matches("[0-9]{6}")) return Reply.json(fail("-1", "bad month"));
        TreeMap<String, Boolean> days = new TreeMap<>();
        Path dir = Router.safeResolve(st.cloudRoot, did);
        if (dir != null && Files.isDirectory(dir)) {
            try (Stream<Path> s = Files.list(dir)) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    String n = p.getFileName().toString();
                    if (n.matches("[0-9]{8}") && n.startsWith(ym) && !files(did, n, kind).isEmpty()) days.put(n.substring(6), true);
                }
            }
        }
        if (days.isEmpty()) return Reply.json(fail("-2", "no files"));
        Json.Arr arr = Json.arr();
        for (String day : days.keySet()) arr.add(Json.obj().put("day", day));
        return Reply.json(Json.obj().put("status", "0").put("count", String.valueOf(arr.size()))
                .put("data", arr).put("result", ""));
    }

    private Reply getFiles(Req q) throws Exception {
        String did = q.get("did").trim();
        Json.Obj d = deny(q, did);
        if (d != null) return Reply.json(d);
        String day = q.get("ym").trim() + q.get("day").trim();
        String kind = q.get("imgvoddir").trim();
        if (!day.matches("[0-9]{8}")) return Reply.json(fail("-1", "bad day"));
        List<Path> list = files(did, day, kind);
        if (list.isEmpty()) return Reply.json(fail("-2", "no files"));
        Json.Arr arr = Json.arr();
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm:ss");
        String date = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
        for (Path p : list) {
            // the day of the folder, the clock time of the file
            arr.add(Json.obj()
                    .put("time", date + " " + clock.format(new Date(Files.getLastModifiedTime(p).toMillis())))
                    .put("size", String.valueOf(Files.size(p)))
                    .put("key", key(q, did, kind, day, p.getFileName().toString())));
        }
        return Reply.json(Json.obj().put("status", "0").put("count", String.valueOf(arr.size()))
                .put("data", arr).put("result", ""));
    }

    /** did/yyyyMMdd/name of a key, or null when the key is not one this server gives out. */
    private static String[] parseKey(String key) {
        String[] p = key.split("/");
        if (p.length < 5) return null;
        String did = p[p.length - 4], kind = p[p.length - 3], dayPart = p[p.length - 2], name = p[p.length - 1];
        if (dayPart.length() < 8) return null;
        String day = dayPart.substring(dayPart.length() - 8);
        if (!day.matches("[0-9]{8}") || !ofKind(name, kind) || name.contains("..")) return null;
        return new String[] {did, day, name};
    }

    private Path fileOf(String[] k) {
        if (k == null || st.deletedCloudKeys.contains(k[0] + "/" + k[1] + "/" + k[2])) return null;
        Path p = Router.safeResolve(st.cloudRoot, k[0] + "/" + k[1] + "/" + k[2]);
        return p != null && Files.isRegularFile(p) ? p : null;
    }

    private Reply delObj(Req q) {
        String[] k = parseKey(q.get("key").trim());
        Json.Obj d = deny(q, k == null ? null : k[0]);
        if (d != null) return Reply.json(d);
        if (fileOf(k) == null) return Reply.json(fail("-2", "no such file"));
        st.deletedCloudKeys.add(k[0] + "/" + k[1] + "/" + k[2]);
        Log.line("CLOUD", "deleted " + q.get("key").trim());
        return Reply.json(Json.obj().put("status", "0").put("result", ""));
    }

    private String sign(String key, long expires) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey, "HmacSHA256"));
        byte[] h = mac.doFinal((key + "|" + expires).getBytes(StandardCharsets.UTF_8));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(h);
    }

    /** A failed geturl reply is flat {status, result, signurl}: the app reads it as Map<String,String>. */
    private static Json.Obj urlFail(String status, String result) {
        return Json.obj().put("status", status).put("result", result).put("signurl", "");
    }

    private Reply getUrl(Req q) throws Exception {
        String key = q.get("key").trim();
        String[] k = parseKey(key);
        Json.Obj d = deny(q, k == null ? null : k[0]);
        if (d != null) return Reply.json(urlFail(String.valueOf(d.get("status")), String.valueOf(d.get("result"))));
        if (fileOf(k) == null) return Reply.json(urlFail("-2", "no such file"));
        long e = System.currentTimeMillis() / 1000 + URL_TTL_S;
        String host = q.host.isEmpty() ? "storage.example" : q.host;
        String url = "http://" + host + "/cloudfile/" + key + "?e=" + e + "&s=" + sign(key, e);
        return Reply.json(Json.obj().put("status", "0").put("signurl", url).put("result", ""));
    }

    private Reply cloudFile(Req q) throws Exception {
        String key = q.path.substring("/cloudfile/".length());
        long e;
        try {
            e = Long.parseLong(q.get("e"));
        } catch (NumberFormatException ex) {
            return Reply.text(403, "unsigned");
        }
        if (e < System.currentTimeMillis() / 1000 || !sign(key, e).equals(q.get("s"))) return Reply.text(403, "bad or expired signature");
        Path p = fileOf(parseKey(key));
        if (p == null) return Reply.notFound();
        return Reply.bytes(Router.contentType(p.getFileName().toString()), Files.readAllBytes(p));
    }
}
