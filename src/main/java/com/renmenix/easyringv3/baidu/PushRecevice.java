/*
 * Handles Baidu push callbacks for the app. A successful bind builds a userId@channelId token,
 * stores it in preferences and may start a push sync through PushSyncManager. Pass-through
 * messages become local notifications with a per-device sound, opening either the doorbell screen
 * or the main screen. The arrived and clicked callbacks parse their custom JSON but only log it,
 * and the tag callbacks do nothing.
 */
package com.renmenix.easyringv3.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.renmenix.easyringv3.DoorbellActivity;
import com.renmenix.easyringv3.MainActivity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRecevice extends PushMessageReceiver {
	//onBind
	private void saveDeviceToken(Context mContext, String token) {
		String oldToken = InputValidator.getStringPref(mContext,
				"gcm_token", "");

		String oldOs = InputValidator.getStringPref(mContext, "os", "");
		// A stored token with os "1" is kept and the method stops here; any other case overwrites
		// the token and marks os as "3".
		if (oldToken != null && oldOs.equals("1")) {
			return;
		} else {
			InputValidator.saveStringPref(mContext, "gcm_token",
					token);
			InputValidator.saveStringPref(mContext, "os", "3");
		}
		
		Log.i("aaaa",  "default token: " + token);
		
		String isSynspush = InputValidator.getStringPref(mContext,
				"issynspush", "");
		String isMapOK = InputValidator.getStringPref(mContext,
				"mapping_ok", "");
		
		//获取token在同步之后时，需要重新同步
		if ((!isMapOK.equals("ok") && HostFragment.hostDevices.size() > 0) || isSynspush.equals("yes")) {
			Log.i("aaaa", "获取token在同步之后，需要重新同步");
			PushSyncManager.getInstance().startSync(mContext);
		}
	}
	@Override
	public void onBind(Context context, int errorCode, String appid,
					   String userId, String channelId, String requestId) {
		if (errorCode == 0) {
			// errorCode 0 is success; userId "u1" with channelId "c9" gives the token "u1@c9".
			String token = userId + "@" + channelId;
			Log.d("aaaa", "BaiDu Registration Token: " + token);
			saveDeviceToken(context, token);
		} else {
			Log.i("aaaa", "BaiDu Registration Token error code is " + errorCode);
		}
	}

	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		Log.i("aaaa", "透传消息 message=\"" + message + "\" customContentString="
				+ customContentString);

		try {
			// All five keys must be present, since json.get throws JSONException on a missing key;
			// the catch below then skips the notification.
			JSONObject json = new JSONObject(message);
			String did = json.get("did").toString();
			String msg = json.get("message").toString();
			String msgType = json.get("mesg_type").toString();
			String devType = json.get("dev_type").toString();
			String devName = json.get("dev_name").toString();

			// The per-device key, such as "d1_soundIndex", picks the entry in CommUtil.soundRawIds
			// that becomes the notification sound.
			int soundIndex = InputValidator.getIntPref(context, did
					+ "_soundIndex");

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "alarm001")
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle(context.getString(R.string.app_name))
						.setContentText(msg).setAutoCancel(true);

				// One random code serves as both the notification id and the PendingIntent request
				// code, so each message gets its own notification and its own one-shot intent
				// unless two codes collide.
				int notify = CommUtil.generateRandomCode();
				// Only dev_type "C1" opens DoorbellActivity with the device id and name; all other
				// types open MainActivity.
				if ("C1".equals(devType)){
					Intent resultIntent = new Intent(context, DoorbellActivity.class);
					resultIntent.putExtra("_did", did);
					resultIntent.putExtra("hostName", devName);
					resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
							notify, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
					mBuilder.setContentIntent(resultPendingIntent);
				}else {
					PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
							notify, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
					mBuilder.setContentIntent(resultPendingIntent);
				}

				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = mBuilder.build();
				// The sound is set on the built notification as an android.resource URI made from
				// the package name and the raw resource id.
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" +CommUtil.soundRawIds[soundIndex]);
				mNotificationManager.notify(notify, notification);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.i("aaaa", "onUnbind errorCode=" + errorCode + " requestId = " + requestId);
		// errorCode 0 means the unbind succeeded; in either case the method only logs.
		if (errorCode == 0) {
			Log.i("aaaa", "解绑成功");

		}
	}

	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {
		Log.i("aaaa", "onNotificationArrived:" + title  + "--customContentString:" + customContentString);

		// Null or empty custom content skips parsing.
		if(!TextUtils.isEmpty(customContentString)){
            String did = null;
            String dev_type = null;
            String mesg_type = null;
            JSONObject json;
            try {
                json = new JSONObject(customContentString);
                if(!json.isNull("mesg_type")){
                    mesg_type = json.getString("mesg_type");
                }
                // getString throws when extra is missing, and the catch below ends the parse.
                String extra = json.getString("extra");

                // The first and last characters of extra are dropped before parsing, so an extra
                // of [{"did":"d1"}] is read as {"did":"d1"}.
                JSONObject extras= new JSONObject(extra.substring(1, extra.length()-1));
                if(!extras.isNull("did")){
                    did = extras.getString("did");
                }
                if(!extras.isNull("devName")){
                    extras.getString("devName");
                }
                if(!extras.isNull("devType")){
                    dev_type = extras.getString("devType");
                }
                // The parsed values are only logged; nothing else uses them.
                Log.i("aaaa", "did = " + did + "--message=" + (!extras.isNull("sensorName") ? extras.getString("sensorName") : null )+ "--mesg_type = " + mesg_type + "--dev_type=" + dev_type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

		}
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {

		// Parses the same layout as onNotificationArrived and also only logs, adding
		// MainActivity.activeFlag; no screen is opened here.
		if (!TextUtils.isEmpty(customContentString)) {
            String did = null;
            String dev_type = null;
            String mesg_type = null;

            JSONObject json;
            try {
                json = new JSONObject(customContentString);
                if(!json.isNull("mesg_type")){
                    mesg_type = json.getString("mesg_type");
                }
                String extra = json.getString("extra");

                JSONObject extras= new JSONObject(extra.substring(1, extra.length()-1));
                if(!extras.isNull("did")){
                    did = extras.getString("did");
                }
                if(!extras.isNull("devName")){
                    extras.getString("devName");
                }
                if(!extras.isNull("devType")){
                    dev_type = extras.getString("devType");
                }
                Log.i("aaaa", "did = " + did + "--message=" + (!extras.isNull("sensorName") ? extras.getString("sensorName") : null )+ "--mesg_type = " + mesg_type + "--dev_type=" + dev_type + "--MainActivity.startflag:" + MainActivity.activeFlag);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Results for setting, deleting and listing tags are ignored.
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
		
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags,
			List<String> failTags, String requestId) {
		
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		
	}

}
