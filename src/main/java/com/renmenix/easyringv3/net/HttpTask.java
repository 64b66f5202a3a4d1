/*
 * Sends form POSTs on one background thread shared by every instance and delivers each reply to
 * the caller's Handler. execute queues a job; the job calls post, which form-encodes the second
 * map as the body, sets the third map as headers and reads the reply with readReply, which
 * MultipartUploader also uses. Any exception is logged and turns into a message whose obj is null,
 * so handlers must treat null as failure.
 */
package com.renmenix.easyringv3.net;

import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Server request: execute(urlMap, fields[, headers]) posts the fields form-encoded (UTF-8) to
 * urlMap.get("url"), with the optional third map as request headers, on a shared worker pool.
 * The reply comes back as handler.obtainMessage(what, body) with the body as a String, or with
 * obj null on any failure or a non-2xx status.
 */
public class HttpTask {
    private static final String TAG = "HttpTask";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    // One request at a time, in the order they were made, so replies come back in that order.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // The counter only numbers thread names; the daemon flag keeps the worker from holding the
        // JVM open.
        private int count = 0;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpTask-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler handler;
    private final int what;
    private final int mode;

    public HttpTask(Handler handler, int what) {
        this(handler, what, 0);
    }

    /** mode 1 is passed for the forum requests; the request is the same. */
    public HttpTask(Handler handler, int what, int mode) {
        this.handler = handler;
        this.what = what;
        this.mode = mode;
    }

    /**
     * maps[0] must hold "url", maps[1] the form fields and maps[2] the headers; a call with no
     * maps fails inside the job and still replies with null.
     */
    public void execute(final Map... maps) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = post(maps);
                } catch (Exception e) {
                    Log.e(TAG, "request failed (what " + what + ")", e);
                }
                // Without a handler the request still runs and the reply is dropped.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(what, body));
                }
            }
        });
    }

    private String post(Map[] maps) throws IOException {
        // A missing "url" becomes the text "null", which new URL rejects as malformed, so the
        // reply is null.
        String url = String.valueOf(maps[0].get("url"));
        // With only one map the body is empty.
        byte[] form = encodeForm(maps.length > 1 ? maps[1] : null).getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Set before the custom headers, so a Content-Type in maps[2] replaces this one.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (maps.length > 2 && maps[2] != null) {
                for (Object o : maps[2].entrySet()) {
                    Map.Entry e = (Map.Entry) o;
                    conn.setRequestProperty(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
            // The body length is known in advance, so it is sent with a Content-Length and not
            // buffered; this must be set before getOutputStream.
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }

            // Reading happens inside the try so the finally below disconnects even when the read
            // throws.
            return readReply(conn, url);
        } finally {
            conn.disconnect();
        }
    }

    /** The body of a 2xx reply as UTF-8 text; null for any other status. */
    static String readReply(HttpURLConnection conn, String url) throws IOException {
        // getResponseCode completes the request if needed and reads the status line; it throws
        // IOException when no reply arrives within the timeouts.
        int code = conn.getResponseCode();
        // Any status outside 200..299 gives null without reading the error body.
        if (code < 200 || code > 299) {
            Log.w(TAG, "HTTP " + code + " from " + url);
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two 4096-byte chunks still decodes correctly.
            return new String(buf.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Pairs follow the map's iteration order, which a HashMap does not fix. URLEncoder turns a
     * space into + and & into %26, so {name: "a b"} gives "name=a+b"; a null value goes out as
     * "null".
     */
    private static String encodeForm(Map fields) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (fields == null) {
            return "";
        }
        for (Object o : fields.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        return sb.toString();
    }
}
