// Stand-in back end (stub server): routes a request by its path, whatever the host name and
// whether it came over HTTP or HTTPS. Each group of endpoints is one class implementing
// Router.Api, registered in StubServer.main; routes run one at a time under the state's lock, so
// handler code needs no locking of its own. A GET path no route claims is looked up as a stored
// file under the media folder (image and media URL prefixes).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    /** One endpoint. */
    public interface Route {
        Reply handle(Req req) throws Exception;
    }

    /** One group of endpoints (one class per group, e.g. AccountApi, DeviceApi). */
    public interface Api {
        void register(Router router);
    }

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final List<Map.Entry<String, Route>> prefixes = new ArrayList<>();
    private final Object lock;
    private final Path mediaRoot;

    public Router(Object lock, Path mediaRoot) {
        this.lock = lock;
        this.mediaRoot = mediaRoot;
    }

    /** Registers an exact path such as "/user/login.html". */
    public void add(String path, Route route) {
        if (exact.put(path, route) != null) throw new IllegalStateException("path registered twice: " + path);
    }

    /** Registers every path starting with prefix (longest prefix wins). */
    public void addPrefix(String prefix, Route route) {
        prefixes.add(Map.entry(prefix, route));
        prefixes.sort((a, b) -> b.getKey().length() - a.getKey().length());
    }

    public List<String> paths() {
        List<String> l = new ArrayList<>(exact.keySet());
        for (Map.Entry<String, Route> e : prefixes) l.add(e.getKey() + "*");
        return l;
    }

    Reply dispatch(Req req) {
        Route route = exact.get(req.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : prefixes) {
                if (req.path.startsWith(e.getKey())) { route = e.getValue(); break; }
            }
        }
        try {
            if (route == null) return staticFile(req);
            synchronized (lock) {
                return route.handle(req);
            }
        } catch (Exception e) {
            Log.line("ERROR", req.method + " " + req.path + ": " + e);
            e.printStackTrace(System.out);
            return Reply.fail("-1", "platform error");
        }
    }

    /** Files under the media folder, by the request path (host ignored). */
    private Reply staticFile(Req req) throws IOException {
        if (!"GET".equals(req.method) && !"HEAD".equals(req.method)) return Reply.notFound();
        Path f = safeResolve(mediaRoot, req.path);
        if (f == null || !Files.isRegularFile(f)) return Reply.notFound();
        return Reply.bytes(contentType(f.getFileName().toString()), Files.readAllBytes(f));
    }

    /** root + relative path, or null when the path would leave root. */
    public static Path safeResolve(Path root, String relative) {
        String rel = relative;
        while (rel.startsWith("/")) rel = rel.substring(1);
        if (rel.isEmpty()) return null;
        Path base = root.toAbsolutePath().normalize();
        Path p = base.resolve(rel).normalize();
        return p.startsWith(base) ? p : null;
    }

    public static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (n.endsWith(".ts")) return "video/mp2t";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** The com.sun.net.httpserver handler for one listener (HTTP or HTTPS). */
    HttpHandler handler(boolean https) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Reply reply;
                Req req = null;
                try {
                    req = new Req(ex, https);
                    reply = dispatch(req);
                } catch (Exception e) {
                    reply = Reply.text(400, "bad request");
                }
                String status = "";
                if (reply.contentType.startsWith("application/json") && reply.body.length < 4096) {
                    Map<String, Object> m = Json.parseObject(new String(reply.body, StandardCharsets.UTF_8));
                    if (m != null && m.get("status") != null) status = " status=" + m.get("status");
                }
                Log.line("HTTP", (https ? "https " : "http ") + ex.getRequestMethod() + " "
                        + (req == null ? "" : req.host) + ex.getRequestURI().getPath() + " -> " + reply.code + status);
                ex.getResponseHeaders().set("Content-Type", reply.contentType);
                boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
                ex.sendResponseHeaders(reply.code, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
                if (!head && reply.body.length > 0) {
                    try (OutputStream out = ex.getResponseBody()) {
                        out.write(reply.body);
                    }
                }
                ex.close();
            }
        };
    }
}
