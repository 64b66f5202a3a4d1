/*
 * Builds a multipart body by hand and streams it straight into the connection: text parts first,
 * then file parts, then the closing boundary, with the reply read through HttpTask.readReply.
 * upload blocks until the server answers, so it has to run off the main thread, where Android
 * throws NetworkOnMainThreadException. Each call opens its own connection and makes its own
 * boundary, sharing no state between calls.
 */
package com.renmenix.easyringv3.net;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Synchronous multipart/form-data POST on the caller's thread: every field as a text part (UTF-8,
 * null sent as empty), then every file as a file part under its part name with the file's name
 * and a content type guessed from that name. upload returns the reply body, or null on any
 * failure or a non-2xx status.
 */
public class MultipartUploader {
    private static final String TAG = "MultipartUploader";
    private static final String CRLF = "\r\n";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 60000;

    public MultipartUploader() {
    }

    public String upload(String url, Set<Map.Entry<String, String>> fields, UploadFile[] files) {
        // A random UUID without dashes makes a boundary that is very unlikely to occur in field
        // text or file bytes; every part and the closing line must use this exact string.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Chunked mode, with 0 meaning the default chunk size, sends the body without knowing
            // its total length, so files are not held in memory.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            try {
                if (fields != null) {
                    for (Map.Entry<String, String> field : fields) {
                        // A null value goes out as an empty part instead of the text "null".
                        String value = field.getValue() == null ? "" : field.getValue();
                        // Every part is "--boundary", its headers, a blank line made by the double
                        // CRLF, the content, then a CRLF before the next boundary.
                        write(out, "--" + boundary + CRLF);
                        write(out, "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + CRLF);
                        write(out, "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
                        write(out, value + CRLF);
                    }
                }
                if (files != null) {
                    for (UploadFile file : files) {
                        // Null entries and entries without a path are skipped silently; a path to
                        // a missing file makes FileInputStream throw, which stops the whole upload
                        // and returns null.
                        if (file == null || file.getFilePath() == null) {
                            continue;
                        }
                        File f = new File(file.getFilePath());
                        // Guessed from the extension alone, so "a.jpg" gives image/jpeg; unknown
                        // extensions fall back to application/octet-stream.
                        String type = URLConnection.guessContentTypeFromName(f.getName());
                        if (type == null) {
                            type = "application/octet-stream";
                        }
                        write(out, "--" + boundary + CRLF);
                        write(out, "Content-Disposition: form-data; name=\"" + file.getPartName()
                                + "\"; filename=\"" + f.getName() + "\"" + CRLF);
                        write(out, "Content-Type: " + type + CRLF + CRLF);
                        InputStream in = new FileInputStream(f);
                        try {
                            byte[] chunk = new byte[8192];
                            int n;
                            while ((n = in.read(chunk)) != -1) {
                                out.write(chunk, 0, n);
                            }
                        } finally {
                            in.close();
                        }
                        // The CRLF ends the file bytes, so the next boundary starts on its own
                        // line.
                        write(out, CRLF);
                    }
                }
                // The trailing "--" marks the last part; it is written even when there were no
                // parts.
                write(out, "--" + boundary + "--" + CRLF);
            } finally {
                // Closing the stream ends the chunked body before readReply asks for the status.
                out.close();
            }

            return HttpTask.readReply(conn, url);
        } catch (IOException e) {
            Log.e(TAG, "upload failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
