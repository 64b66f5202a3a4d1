// Stand-in for the Firebase Cloud Messaging service base class (firebase-messaging, not served).
// A message reaches the app's subclass when a caller (for example a test) invokes
// onMessageReceived / onNewToken on the service instance; nothing connects to a server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * No message ever reaches these callbacks on its own here, unlike the real service, which gets
 * them from Google Play services.
 */
public abstract class FirebaseMessagingService extends Service {

    /** Called for each incoming message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called when the install's registration token is (re)issued. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
