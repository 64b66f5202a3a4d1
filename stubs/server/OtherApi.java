// Stand-in back end (stub server), server-and-device.md §1.9 and the outside parties of §1.14:
//  - the app-store details page (GET /store/apps/details?id=…, host play.google.com): a plain HTML
//    page where an element owning the text "Current Version" has one sibling holding the version,
//    the shape notify/BaseInfoFragment.java:583-595 reads with jsoup;
//  - the firmware version page (GET /avsversion/<segment>/Chip<nnnn>/AvsVersion.html): one line
//    "<name>-<a>.<b>.<c>.<d>" (SystemInfoActivity.java:287-299);
//  - the chat-app OAuth host (/sns/oauth2/refresh_token, /sns/userinfo): no sign-in ever happened
//    here, so every token is unknown and the replies carry none of the keys the app looks for;
//  - GET /stub/ping.html: {"status":"0","server":"stub"} (server.sh waits for it).
// Versions come from stubs/server/releases.txt (`app <package> <version>`,
// `firmware <chip nnnn or *> <name>-<a>.<b>.<c>.<d>`), read at each request.
// Images and media under the URL prefixes of §1.11 are files under stubs/media/ (see Router).

import java.nio.file.Files;

public final class OtherApi implements Router.Api {
    private final State st;

    public OtherApi(State st) { this.st = st; }

    @Override
    public void register(Router r) {
        r.add("/store/apps/details", this::storePage);
        r.addPrefix("/avsversion/", this::firmware);
        r.add("/sns/oauth2/refresh_token", q -> Reply.json(Json.obj().put("errmsg", "unknown refresh token: not signed in")));
        r.add("/sns/userinfo", q -> Reply.json(Json.obj().put("errmsg", "unknown access token: not signed in")));
        r.add("/stub/ping.html", q -> Reply.json(Json.obj().put("status", "0").put("server", "stub")));
    }

    /** The value of the first releases.txt row whose kind and key match (key "*" matches any). */
    private String release(String kind, String key) throws Exception {
        if (!Files.isRegularFile(st.releasesFile)) return null;
        String star = null;
        for (String[] f : State.rows(st.releasesFile)) {
            if (f.length < 3 || !f[0].equals(kind)) continue;
            if (f[1].equals(key)) return f[2];
            if (f[1].equals("*") && star == null) star = f[2];
        }
        return star;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply storePage(Req q) throws Exception {
        String id = q.get("id").trim();
        String version = id.isEmpty() ? null : release("app", id);
        if (version == null) return Reply.notFound();
        return Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(id) + "</title></head>\n"
                + "<body>\n<h1>" + esc(id) + "</h1>\n"
                + "<div class=\"info\"><div class=\"label\">Current Version</div><span class=\"value\">"
                + esc(version) + "</span></div>\n</body></html>\n");
    }

    private Reply firmware(Req q) throws Exception {
        String[] p = q.path.split("/");
        // "", "avsversion", <segment>, "Chip<nnnn>", "AvsVersion.html"
        if (p.length != 5 || !p[3].startsWith("Chip") || !p[4].equals("AvsVersion.html")) return Reply.notFound();
        String v = release("firmware", p[3].substring(4));
        if (v == null) return Reply.notFound();
        return Reply.html(v);
    }
}
