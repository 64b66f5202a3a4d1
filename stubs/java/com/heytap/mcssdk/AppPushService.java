// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses). Service base with the three message callbacks: a (pass-through data message),
// b (app message), c (command message). No vendor service delivers messages here.
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppPushService extends Service {
    private static final String TAG = "AppPushService";

    /** Pass-through data message. */
    public void a(Context context, com.heytap.mcssdk.h.d_2 message) {
        Log.i(TAG, "data message: " + message);
    }

    /** App message. */
    public void b(Context context, com.heytap.mcssdk.h.a_2 message) {
        Log.i(TAG, "app message: " + message);
    }

    /** Command message. */
    public void c(Context context, com.heytap.mcssdk.h.b_2 message) {
        Log.i(TAG, "command message: " + message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
