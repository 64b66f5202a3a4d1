// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): the push manager. f() = the instance; o() = the follow-up request the app
// makes after registering, which has no service to go to here.
package com.heytap.mcssdk;

import android.util.Log;

public class a_2 {
    private static a_2 instance;

    public static synchronized a_2 f() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void o() {
        Log.i("HeytapPush", "follow-up request: no push service");
    }
}
