// Stand-in for the vendor push SDK com.meizu.cloud (not served): its logger writes to the Android log.
package com.meizu.cloud.pushinternal;

import android.util.Log;

public class DebugLogger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
