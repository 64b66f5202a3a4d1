// Stand-in for the Firebase Cloud Messaging message type (firebase-messaging, not served): a data
// message built from a map (tests build incoming messages with the public constructor).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? Collections.<String, String>emptyMap()
                : Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The notification part; a data message has none. */
    public Notification getNotification() {
        return null;
    }

    /** Notification part of a message (none is ever built here). */
    public static class Notification {
        private Notification() {
        }
    }
}
