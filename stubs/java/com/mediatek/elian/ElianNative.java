// Stand-in for the Wi-Fi smart-connection SDK com.mediatek.elian (native library, not served). It
// broadcasts nothing: the devices of this set-up are found by the LAN search that follows.
package com.mediatek.elian;

import android.util.Log;

public class ElianNative {
    private static final String TAG = "ElianNative";

    /** Loads the (absent) native part; there is nothing to load here. */
    public static boolean loadLib() {
        return true;
    }

    public int InitSmartConnection(String target, int authMode, int encryptType) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom) {
        Log.i(TAG, "smart connection for " + ssid + " (nothing is sent)");
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
