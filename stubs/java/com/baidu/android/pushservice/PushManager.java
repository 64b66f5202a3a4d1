// Stand-in for the vendor push SDK com.baidu.android.pushservice (not served): there is no vendor
// push service on this host, so push is never enabled and start/resume request nothing.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "BaiduPushManager";

    public static boolean isPushEnabled(Context context) {
        return false;
    }

    public static void resumeWork(Context context) {
        Log.i(TAG, "resumeWork: no push service");
    }

    /**
     * Binds nothing, unlike the vendor SDK, which registers with its push service.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "startWork: no push service");
    }
}
