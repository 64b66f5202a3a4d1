/*
 * Fetches a URL body off the main thread and hands it to the handler's thread. Every execute
 * starts its own thread, so two calls can reply in either order and only the what code tells them
 * apart.
 */
package com.renmenix.easyringv3.net;

import android.os.Handler;

import com.renmenix.easyringv3.HttpUtils;

/**
 * GET of a JSON URL on a worker thread; the body comes back as handler.obtainMessage(what, body)
 * ("" when the request failed, as HttpUtils.sendGet answers).
 */
public class DownloadJsonTask {
    private final Handler handler;
    private final int what;

    public DownloadJsonTask(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    public void execute(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = HttpUtils.sendGet(url, null);
                // The body goes into msg.obj, and the handler's Looper runs handleMessage on that
                // handler's thread.
                handler.sendMessage(handler.obtainMessage(what, body));
            }
        }, "DownloadJsonTask").start();
    }
}
