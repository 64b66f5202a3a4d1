/*
 * Callback for plain messages and for status codes paired with text.
 */
package com.renmenix.easyringv3.callback;

public interface StatusListener {
    void onMessage(String str);

    void onStatusChanged(int i, String str);

    void onStatusUpdated(int i, String str);
}
