/*
 * Receives callbacks from the vivo push SDK. A notification tap is only logged. A newly issued
 * registration ID goes through updateContent, which saves it to the shared preferences as the push
 * token. That method then decides from the "mapping_ok" and "issynspush" flags and the host device
 * list whether to start a push sync.
 */
package com.renmenix.easyringv3.vivo;

import android.content.Context;
import android.util.Log;

import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    public static final String TAG = PushMessageReceiverImpl.class.getSimpleName();
   
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        String customContent = msg.getSkipContent();

        String message = "通知点击 msgId " + msg.getMsgId() + " ;customContent=" + customContent;
        Log.d(TAG, message);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.i("aaaa", regId);
        updateContent(context,regId);
    }
    
    /**
     * The token is written, with the "os" marker "7", only when the stored token is null or "os"
     * is not "1", so a stored "os" of "1" keeps its token. A sync then starts if the mapping is
     * not "ok" while host devices are known, or if "issynspush" is "yes".
     */
    private void updateContent(Context context,String token) {
        String gcm_token = InputValidator.getStringPref(context, "gcm_token", "");
        String os = InputValidator.getStringPref(context, "os", "");
        if(gcm_token==null || !os.equals("1")){
        	InputValidator.setStringPref(context, "gcm_token", token);
        	InputValidator.setStringPref(context, "os", "7");
        	Log.i("aaaa", "default token: "+token);
            //获取到token的回调触发同步
            String isSynsPush = InputValidator.getStringPref(context, "issynspush", "");
        	if((!InputValidator.getStringPref(context, "mapping_ok", "").equals("ok") && HostFragment.hostDevices.size()>0) || isSynsPush.equals("yes")){
        		Log.i("aaaa", "获取token在同步之后，需要重新同步");
        		PushSyncManager.getInstance().startSync(context);
        	}
        }
    }

}
