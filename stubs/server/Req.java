// Stand-in back end (stub server): one incoming request. Fields come from the query string and
// from an application/x-www-form-urlencoded (UTF-8) or multipart/form-data body; a body field
// overrides a query field of the same name. Multipart file parts are kept as Part objects.

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Req {
    /** One multipart part that carried a file name. */
    public static final class Part {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    public final String path;
    public final String host;
    public final boolean https;
    public final String remoteIp;
    public final HttpExchange exchange;
    public final byte[] body;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<Part> files = new ArrayList<>();

    Req(HttpExchange ex, boolean https) throws IOException {
        this.exchange = ex;
        this.https = https;
        this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        this.path = ex.getRequestURI().getPath();
        String h = ex.getRequestHeaders().getFirst("Host");
        if (h != null && h.indexOf(':') > 0 && !h.startsWith("[")) h = h.substring(0, h.indexOf(':'));
        this.host = h == null ? "" : h.toLowerCase(Locale.ROOT);
        this.remoteIp = ex.getRemoteAddress() == null ? "" : ex.getRemoteAddress().getAddress().getHostAddress();
        this.body = readAll(ex.getRequestBody());
        parseForm(ex.getRequestURI().getRawQuery());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        String ctl = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
        if (ctl.startsWith("multipart/form-data")) {
            parseMultipart(ct);
        } else if (body.length > 0 && (ctl.isEmpty() || ctl.startsWith("application/x-www-form-urlencoded")
                || ctl.startsWith("text/plain"))) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A field value, or "" when absent (never null). */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    /** A field value, or null when absent. */
    public String opt(String name) { return fields.get(name); }

    public boolean has(String name) { return fields.containsKey(name); }

    public Map<String, String> fields() { return Collections.unmodifiableMap(fields); }

    public List<Part> files() { return Collections.unmodifiableList(files); }

    /** A request header ("" when absent). */
    public String header(String name) {
        String v = exchange.getRequestHeaders().getFirst(name);
        return v == null ? "" : v;
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(decode(k), decode(v));
        }
    }

    /** URL-decoding UTF-8; the input unchanged when it is not valid encoded text. */
    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private void parseMultipart(String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9);
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1)
                    boundary = boundary.substring(1, boundary.length() - 1);
            }
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) { pos = next; continue; }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = null, fileName = null, type = null;
            for (String line : head.split("\r\n")) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (l.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) {
                if (fileName != null) files.add(new Part(name, fileName, type, data));
                else fields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String line, String key) {
        String l = line;
        int i = 0;
        while (true) {
            i = l.indexOf(key + "=", i);
            if (i < 0) return null;
            char before = i == 0 ? ' ' : l.charAt(i - 1);
            if (before == ' ' || before == ';') break;
            i += key.length();
        }
        int s = i + key.length() + 1;
        if (s < l.length() && l.charAt(s) == '"') {
            int e = l.indexOf('"', s + 1);
            return e < 0 ? l.substring(s + 1) : l.substring(s + 1, e);
        }
        int e = l.indexOf(';', s);
        return (e < 0 ? l.substring(s) : l.substring(s, e)).trim();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
