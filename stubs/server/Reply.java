// Stand-in back end (stub server): one reply (HTTP code, content type, body bytes) and the helpers
// for the app's envelope {"status":"…","data":…,"error":"…"} with extra keys.

import java.nio.charset.StandardCharsets;

public final class Reply {
    public final int code;
    public final String contentType;
    public final byte[] body;

    public Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any JSON value (Json.Obj, Map, …) with HTTP 200. */
    public static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope: status, data (may be null), error ("" when ok). */
    public static Json.Obj env(String status, Object data, String error) {
        return Json.obj().put("status", status).put("data", data).put("error", error == null ? "" : error);
    }

    /** Status "0" with data. */
    public static Reply ok(Object data) {
        return json(env("0", data, ""));
    }

    /** A non-zero status with an error text and null data. */
    public static Reply fail(String status, String error) {
        return json(env(status, null, error));
    }

    public static Reply text(int code, String text) {
        return new Reply(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    public static Reply notFound() {
        return text(404, "not found");
    }
}
