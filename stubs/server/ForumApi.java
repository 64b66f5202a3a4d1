// Stand-in back end (stub server), server-and-device.md §1.8 (first half): circle posts ("topics")
// with photos or videos, replies, likes, shares and follows. The forum requests carry no token: a
// user is named by `userid` = the account id (what /user/checktoken.html sends as `id`), as the app
// sends it; an id must belong to an existing account.
//
// Uploads: /topic/add.html is multipart/form-data; every file part (the app names them "image") is
// kept in memory for this server run under the key upload/topic/<topic id>/<n>.<ext>, and that key is
// the post's imgUrl. GET /upload/<...> on any host (photos.example, media.example, ... — the app
// puts its image host in front of imgUrl) returns the stored bytes with their content type; an
// unknown key is 404. A file is dropped when no post uses it any more.
//
// Post JSON (topic/list items): the fields of bean.CircleListBean {id, topicContent, ipAddr,
// platform, latitude, longitude, createTm, createPerson, createPersonName, followState (1: the
// request names no viewer), zanCnt, shareCnt, zanId (0), imgType (0 none, 1 photos, 2 video),
// imgs[{id, imgUrl, imgSort, contentType ("1" photo, "2" video)}], replys[{id, replyContent,
// createPerson, createPersonName, toPerson, toPersonName, createTm}]} plus `createtm` (the
// bean.TopicListBean spelling), `type`, `commentCnt`, `sharedFrom`. Dates "yyyy-MM-dd HH:mm:ss".
// /topic/list.html with an empty userid lists every user's posts.

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ForumApi implements Router.Api {

    static final class Upload {
        String contentType;
        byte[] data;
    }

    static final class Image {
        int id;
        String url, contentType;
    }

    static final class Post {
        int id, author, shares, sharedFrom;
        String content, ip, longitude, latitude, type, platform;
        long created;
        final List<Image> imgs = new ArrayList<>();
    }

    static final class Comment {
        int id, topic, author, toUser;
        String content, ip;
        long created;
    }

    static final class Like {
        int id, topic, user;
    }

    private final State st;
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Like> likes = new LinkedHashMap<>();
    private final Set<String> follows = new HashSet<>();          // "<userid>><followuserid>"
    private final Map<String, Upload> uploads = new LinkedHashMap<>();

    public ForumApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/topic/add.html", this::topicAdd);
        r.add("/topic/list.html", this::topicList);
        r.add("/topic/delete.html", this::topicDelete);
        r.add("/follow/concern.html", this::concern);
        r.add("/circle/zan.html", this::zan);
        r.add("/circle/reply.html", this::reply);
        r.add("/circle/deletereply.html", this::deleteReply);
        r.add("/circle/share.html", this::share);
        r.addPrefix("/upload/", this::upload);
    }

    // ---- helpers ----

    private State.Account user(String id) {
        return st.accounts.get(ShopApi.num(id, -1));
    }

    private static String ext(Req.Part p) {
        String n = p.fileName == null ? "" : p.fileName.toLowerCase(Locale.ROOT);
        int dot = n.lastIndexOf('.');
        String e = dot >= 0 ? n.substring(dot + 1) : "";
        if (e.matches("[a-z0-9]{1,5}")) return e;
        String t = p.contentType == null ? "" : p.contentType.toLowerCase(Locale.ROOT);
        if (t.contains("png")) return "png";
        if (t.contains("gif")) return "gif";
        if (t.contains("mp4")) return "mp4";
        if (t.startsWith("video/")) return "mp4";
        return "jpg";
    }

    private static boolean isVideo(String url) {
        String u = url.toLowerCase(Locale.ROOT);
        return u.endsWith(".mp4") || u.endsWith(".3gp") || u.endsWith(".mov") || u.endsWith(".m3u8");
    }

    private static String contentType(String key, String sent) {
        String t = Router.contentType(key);
        if (t.equals("application/octet-stream") && sent != null && !sent.isEmpty()) return sent;
        if (key.toLowerCase(Locale.ROOT).endsWith(".3gp")) return "video/3gpp";
        if (key.toLowerCase(Locale.ROOT).endsWith(".mov")) return "video/quicktime";
        return t;
    }

    private String name(int accountId) {
        State.Account a = st.accounts.get(accountId);
        return a == null ? "" : a.nickname;
    }

    private Json.Obj postJson(Post p) {
        Json.Arr imgs = Json.arr();
        int imgType = 0;
        for (int i = 0; i < p.imgs.size(); i++) {
            Image im = p.imgs.get(i);
            imgs.add(Json.obj().put("id", String.valueOf(im.id)).put("imgUrl", im.url)
                    .put("imgSort", String.valueOf(i + 1)).put("contentType", im.contentType));
            imgType = "2".equals(im.contentType) ? 2 : Math.max(imgType, 1);
        }
        Json.Arr replys = Json.arr();
        for (Comment c : comments.values()) {
            if (c.topic != p.id || !st.accounts.containsKey(c.author)) continue;
            replys.add(Json.obj().put("id", c.id).put("replyContent", c.content)
                    .put("createPerson", c.author).put("createPersonName", name(c.author))
                    .put("toPerson", c.toUser).put("toPersonName", name(c.toUser))
                    .put("createTm", ShopApi.time(c.created)));
        }
        int zanCnt = 0;
        for (Like l : likes.values()) if (l.topic == p.id) zanCnt++;
        String tm = ShopApi.time(p.created);
        return Json.obj()
                .put("id", p.id)
                .put("topicContent", p.content)
                .put("ipAddr", p.ip)
                .put("platform", p.platform)
                .put("type", p.type)
                .put("latitude", p.latitude)
                .put("longitude", p.longitude)
                .put("createTm", tm)
                .put("createtm", tm)
                .put("createPerson", p.author)
                .put("createPersonName", name(p.author))
                .put("followState", 1)
                .put("zanCnt", zanCnt)
                .put("shareCnt", p.shares)
                .put("commentCnt", replys.size())
                .put("zanId", 0)
                .put("sharedFrom", p.sharedFrom)
                .put("imgType", imgType)
                .put("imgs", imgs)
                .put("replys", replys);
    }

    /** Drops stored files no post names any more. */
    private void dropUnusedUploads() {
        Set<String> used = new HashSet<>();
        for (Post p : posts.values()) for (Image im : p.imgs) used.add(im.url);
        uploads.keySet().removeIf(k -> !used.contains(k));
    }

    // ---- posts ----

    private Reply topicAdd(Req q) {
        State.Account a = user(ShopApi.f(q, "userid"));
        if (a == null) return Reply.fail("-2", "unknown user");
        String content = ShopApi.f(q, "content");
        if (content.isEmpty() && q.files().isEmpty()) return Reply.fail("-3", "empty post");
        Post p = new Post();
        p.id = st.newId();
        p.author = a.id;
        p.content = content;
        p.ip = ShopApi.f(q, "ip");
        p.longitude = ShopApi.f(q, "longitude");
        p.latitude = ShopApi.f(q, "latitude");
        p.type = ShopApi.f(q, "type").isEmpty() ? "1" : ShopApi.f(q, "type");
        p.platform = ShopApi.f(q, "platform");
        p.created = System.currentTimeMillis();
        int n = 0;
        for (Req.Part part : q.files()) {
            n++;
            String key = "upload/topic/" + p.id + "/" + n + "." + ext(part);
            Upload u = new Upload();
            u.contentType = contentType(key, part.contentType);
            u.data = part.data;
            uploads.put(key, u);
            Image im = new Image();
            im.id = st.newId();
            im.url = key;
            im.contentType = isVideo(key) || u.contentType.startsWith("video/") ? "2" : "1";
            p.imgs.add(im);
        }
        posts.put(p.id, p);
        Log.line("FORUM", "user " + a.id + " posted topic " + p.id + " with " + n + " file(s)");
        return Reply.ok(String.valueOf(p.id));
    }

    private Reply topicList(Req q) {
        String uid = ShopApi.f(q, "userid");
        State.Account a = uid.isEmpty() ? null : user(uid);
        if (!uid.isEmpty() && a == null) return Reply.json(Reply.env("-2", Json.arr(), "unknown user"));
        int page = Math.max(1, ShopApi.num(ShopApi.f(q, "pageno"), 1));
        int size = ShopApi.num(ShopApi.f(q, "pagesize"), 5);
        if (size < 1 || size > 100) size = 5;
        List<Post> l = new ArrayList<>();
        for (Post p : posts.values()) {
            if (a != null && p.author != a.id) continue;
            if (!st.accounts.containsKey(p.author)) continue;
            l.add(p);
        }
        l.sort((x, y) -> y.id - x.id);
        int start = (page - 1) * size;
        if (start >= l.size()) return Reply.json(Reply.env("-2", Json.arr(), "no more posts"));
        Json.Arr arr = Json.arr();
        for (int i = start; i < Math.min(l.size(), start + size); i++) arr.add(postJson(l.get(i)));
        return Reply.ok(arr);
    }

    private Reply topicDelete(Req q) {
        Post p = posts.remove(ShopApi.num(ShopApi.f(q, "topicid"), -1));
        if (p == null) return Reply.fail("-2", "no such topic");
        comments.values().removeIf(c -> c.topic == p.id);
        likes.values().removeIf(l -> l.topic == p.id);
        dropUnusedUploads();
        Log.line("FORUM", "topic " + p.id + " deleted");
        return Reply.ok("");
    }

    private Reply upload(Req q) {
        if (!"GET".equals(q.method) && !"HEAD".equals(q.method)) return Reply.notFound();
        Upload u = uploads.get(q.path.substring(1));
        if (u == null) return Reply.notFound();
        return Reply.bytes(u.contentType, u.data);
    }

    // ---- follows, likes, replies, shares ----

    private Reply concern(Req q) {
        State.Account me = user(ShopApi.f(q, "userid")), other = user(ShopApi.f(q, "followuserid"));
        if (me == null || other == null || me == other) return Reply.fail("-2", "bad user ids");
        String key = me.id + ">" + other.id, state = ShopApi.f(q, "state");
        if (state.equals("0")) follows.add(key);
        else if (state.equals("1")) follows.remove(key);
        else return Reply.fail("-2", "state must be 0 (follow) or 1 (unfollow)");
        return Reply.ok("");
    }

    private Reply zan(Req q) {
        Post p = posts.get(ShopApi.num(ShopApi.f(q, "topicid"), -1));
        State.Account me = user(ShopApi.f(q, "userid"));
        if (p == null || me == null) return Reply.fail("-2", "unknown topic or user");
        Like mine = null;
        for (Like l : likes.values()) if (l.topic == p.id && l.user == me.id) mine = l;
        String flg = ShopApi.f(q, "flg");
        if (flg.equals("1")) {
            if (mine == null) {
                mine = new Like();
                mine.id = st.newId();
                mine.topic = p.id;
                mine.user = me.id;
                likes.put(mine.id, mine);
            }
            return Reply.ok(String.valueOf(mine.id));
        } else if (flg.equals("-1")) {
            if (mine == null) {
                Like byId = likes.get(ShopApi.num(ShopApi.f(q, "zanid"), -1));
                if (byId != null && byId.topic == p.id && byId.user == me.id) mine = byId;
            }
            if (mine == null) return Reply.fail("-2", "not liked");
            likes.remove(mine.id);
            return Reply.ok("");
        }
        return Reply.fail("-2", "flg must be 1 or -1");
    }

    private Reply reply(Req q) {
        Post p = posts.get(ShopApi.num(ShopApi.f(q, "topicid"), -1));
        State.Account me = user(ShopApi.f(q, "userid"));
        String content = ShopApi.f(q, "content");
        if (p == null || me == null) return Reply.fail("-2", "unknown topic or user");
        if (content.isEmpty()) return Reply.fail("-3", "empty reply");
        int to = ShopApi.num(ShopApi.f(q, "touserid"), 0);
        if (to == 0) to = p.author;
        if (!st.accounts.containsKey(to)) return Reply.fail("-2", "unknown user " + to);
        Comment c = new Comment();
        c.id = st.newId();
        c.topic = p.id;
        c.author = me.id;
        c.toUser = to;
        c.content = content;
        c.ip = ShopApi.f(q, "ip");
        c.created = System.currentTimeMillis();
        comments.put(c.id, c);
        return Reply.ok(String.valueOf(c.id));
    }

    private Reply deleteReply(Req q) {
        if (comments.remove(ShopApi.num(ShopApi.f(q, "replyid"), -1)) == null) return Reply.fail("-2", "no such reply");
        return Reply.ok("");
    }

    @SuppressWarnings("unchecked")
    private Reply share(Req q) {
        Post orig = posts.get(ShopApi.num(ShopApi.f(q, "topicid"), -1));
        State.Account me = user(ShopApi.f(q, "userid"));
        if (orig == null || me == null) return Reply.fail("-2", "unknown topic or user");
        List<String> urls = new ArrayList<>();
        String image = ShopApi.f(q, "image");
        if (!image.isEmpty()) {
            Object v;
            try {
                v = Json.parse(image);
            } catch (IllegalArgumentException e) {
                return Reply.fail("-2", "bad image list");
            }
            if (!(v instanceof List)) return Reply.fail("-2", "bad image list");
            for (Object o : (List<Object>) v) {
                if (o instanceof Map && ((Map<String, Object>) o).get("url") != null) urls.add(Json.text(((Map<String, Object>) o).get("url")));
            }
        }
        Post p = new Post();
        p.id = st.newId();
        p.author = me.id;
        p.content = ShopApi.f(q, "content");
        p.ip = ShopApi.f(q, "ip");
        p.longitude = ShopApi.f(q, "longitude");
        p.latitude = ShopApi.f(q, "latitude");
        p.type = orig.type;
        p.platform = orig.platform;
        p.sharedFrom = orig.id;
        p.created = System.currentTimeMillis();
        for (String u : urls) {
            Image im = new Image();
            im.id = st.newId();
            im.url = u;
            im.contentType = "1";
            for (Image o : orig.imgs) if (o.url.equals(u)) im.contentType = o.contentType;
            p.imgs.add(im);
        }
        orig.shares++;
        posts.put(p.id, p);
        Log.line("FORUM", "user " + me.id + " shared topic " + orig.id + " as " + p.id);
        return Reply.ok(String.valueOf(p.id));
    }
}
