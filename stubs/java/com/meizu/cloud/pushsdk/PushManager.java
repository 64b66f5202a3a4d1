// Stand-in for the vendor push SDK com.meizu.cloud.pushsdk (not served): there is no vendor push
// service on this host, so a switch request goes nowhere.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    /**
     * Only logs here; onPushStatus never follows, unlike the vendor SDK.
     */
    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
        Log.i("MzPushManager", "switchPush " + on + " for " + pushId + ": no push service");
    }
}
