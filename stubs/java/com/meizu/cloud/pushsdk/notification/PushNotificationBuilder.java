// Stand-in for the vendor push SDK com.meizu.cloud.pushsdk (not served): look of the notifications
// the SDK would post.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
    private int largeIcon;

    /** Large icon resource of the SDK's notifications (the name is the SDK's). */
    public void setmLargIcon(int resId) {
        largeIcon = resId;
    }
}
