/*
 * Receives push SDK events: registration results, messages and notification events. Only a
 * successful registration status does real work. It switches push on for the returned push id and
 * passes the id to saveRegisterToken, which stores it as the "gcm_token" preference and may start
 * a PushSyncManager sync. Every other callback only logs, except the builder hook, which sets the
 * launcher icon as the large icon.
 */
package com.renmenix.easyringv3.meizu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class PushMsgReceiver extends MzPushMessageReceiver {
    // stores the push id as token and re-syncs when the token arrived after a sync
    private void saveRegisterToken(Context context, String str) {
        String prefString = InputValidator.getPref(context, "gcm_token", "");
        String osPref = InputValidator.getPref(context, "os", "");
        // The id is written unless the stored os preference is exactly "1" and the stored token is
        // non-null. After the write, os becomes "5", so a later registration overwrites the token
        // again.
        if (null == prefString || !osPref.equals("1")) {
            InputValidator.setPref(context, "gcm_token", str);
            InputValidator.setPref(context, "os", "5");
            Log.i("aaaa", "default token: " + str);
            String prefString2 = InputValidator.getPref(context, "issynspush", "");
            // A new sync starts in two cases: mapping is not marked "ok" while at least one host
            // device is known, or the "issynspush" flag is "yes".
            if ((!InputValidator.getPref(context, "mapping_ok", "").equals("ok") && HostFragment.hostDevices.size() > 0) || prefString2.equals("yes")) {
                Log.i("aaaa", "获取token在同步之后，需要重新同步");
                PushSyncManager.getInstance().startSync(context);
            }
        }
    }

    @Override
    public void onMessage(Context context, String str) {
        Log.i("aaaa", "onMessage " + str);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        // Arrival, click and deletion of a notification are each only logged with the title,
        // content, custom content and notify id.
        DebugLogger.i("aaaa", "onNotificationArrived title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString() + " notifyId " + mzPushMessage.getNotifyId());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        DebugLogger.i("aaaa", "onNotificationClicked title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString() + " notifyId " + mzPushMessage.getNotifyId());
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {
        DebugLogger.i("aaaa", "onNotificationDeleted title " + mzPushMessage.getTitle() + "content " + mzPushMessage.getContent() + " selfDefineContentString " + mzPushMessage.getSelfDefineContentString() + " notifyId " + mzPushMessage.getNotifyId());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String str) {
        Log.i("aaaa", "onNotifyMessageArrived messsage " + str);
    }

    /**
     * Push switch status reports are ignored.
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onRegister(Context context, String str) {
        // The push id is only logged here; storing it happens in onRegisterStatus.
        Log.i("aaaa", "onRegister pushID " + str);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Log.i("aaaa", "onRegisterStatus push id = " + registerStatus.getPushId() + "---code = " + registerStatus.getCode());
        // The code is compared as text, so any other status, including failures, is only logged.
        if ("200".equals(registerStatus.getCode())) {
            String pushId = registerStatus.getPushId();
            // Push is switched on with the app's id and key before the token is stored. A null
            // push id still reaches this call but skips saving.
            PushManager.switchPush(context, CommUtil.MZ_PUSH_ID, CommUtil.MZ_API_KEY, pushId, true);
            if (pushId != null) {
                saveRegisterToken(context, pushId);
            }
        }
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        Log.i("aaaa", "onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        Log.i("aaaa", "onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
    }

    @Override
    public void onUnRegister(Context context, boolean unregistered) {
        Log.i("aaaa", "onUnRegister " + unregistered);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        Log.i("aaaa", "onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Shows the app launcher icon as the notification's large icon.
        pushNotificationBuilder.setmLargIcon(R.mipmap.ic_launcher);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        Log.i("aaaa", "flyme3 onMessage ");
        intent.getExtras().toString();
    }
}
