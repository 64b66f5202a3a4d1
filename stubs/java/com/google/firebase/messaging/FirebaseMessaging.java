// Stand-in for the Firebase Cloud Messaging client (com.google.firebase:firebase-messaging), which is
// not served. Hands out a registration token made once per install and kept in this client's own
// preference file; nothing is registered with any server.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final String STORE = "firebase_messaging";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    /** Token of this install when no application context is reachable (kept for the process). */
    private String memoryToken;
    private volatile boolean autoInit = true;

    /**
     * Here no FirebaseApp is needed, whereas the real getInstance takes the default FirebaseApp
     * and throws when none has been initialised.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The install's registration token, made on first use and kept afterwards. */
    public Task<String> getToken() {
        // The Task is already complete and holds a locally made random token that no server knows
        // of, whereas the real client fetches its token from FCM.
        return Tasks.forResult(token());
    }

    /** Whether the client may register on its own at start; there is no start-up registration here. */
    public void setAutoInitEnabled(boolean enabled) {
        autoInit = enabled;
    }

    private synchronized String token() {
        SharedPreferences prefs = prefs();
        String token = prefs != null ? prefs.getString(KEY_TOKEN, null) : memoryToken;
        if (token == null || token.length() == 0) {
            token = newToken();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, token).commit();
            } else {
                memoryToken = token;
            }
        }
        return token;
    }

    /** A random install id, then ':' and a random URL-safe body, as a token string. */
    private static String newToken() {
        SecureRandom random = new SecureRandom();
        byte[] id = new byte[16];
        byte[] body = new byte[96];
        random.nextBytes(id);
        random.nextBytes(body);
        java.util.Base64.Encoder enc = java.util.Base64.getUrlEncoder().withoutPadding();
        return enc.encodeToString(id).substring(0, 22) + ":" + enc.encodeToString(body);
    }

    private static SharedPreferences prefs() {
        Context ctx = application();
        return ctx == null ? null : ctx.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The running application (the real SDK gets it from its own start-up provider). */
    private static Context application() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
