/*
 * Receives Xiaomi push callbacks. Pass-through messages with extras become local alarm
 * notifications through sendNotification. That method reads a JSON map from the "extra" entry,
 * picks the screen to open from mesg_type and plays the device's chosen sound. A successful
 * registration saves the registration ID as the push token through updateContent, which may start
 * a push sync. Command results only record their arguments in instance fields, and the arrival and
 * click callbacks only log.
 */
package com.renmenix.easyringv3.xiaomi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.EventList00Activity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.RealLive00Activity;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
	/**
	 * These fields are set only when a command's result code is 0, and each receiver instance
	 * holds its own copies.
	 */
	private String mRegId;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;

	private void sendNotification(Context c,Map<String, String> extra){
		Gson json = new Gson();
		// The payload is a JSON object kept as a string under the key "extra" and parsed into a
		// string map; every field below comes from it.
		Map<String, String> notify = json.fromJson(extra.get("extra"), new TypeToken<Map<String, String>>(){}.getType());

		String did = (String)notify.get("did");
		String devName = (String)notify.get("devName");
		String message = (String)notify.get("sensorName");
		String mesg_type = (String)notify.get("mesg_type");
		String dev_type = (String)notify.get("devType");
		String dsIndex = (String)notify.get("dsIndex");
		String _sound = (String)notify.get("sound");
		String timescale = (String)notify.get("timescale");

		try {
			// Sensor and device names arrive URL-encoded as UTF-8 and are decoded for display; an
			// encoding failure is only printed.
			message = URLDecoder.decode(message, "UTF-8");
			devName = URLDecoder.decode(devName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.i("aaaa", "did="+did+"--devName="+devName+"--message="+message+"--mesg_type="+mesg_type+"--dev_type="+dev_type+"--sound="+_sound);

		// The per-device sound choice is stored under did + "_soundIndex" and indexes
		// CommUtil.soundRawIds when the sound is set below.
		int soundIndex = InputValidator.getIntPref(c, did+"_soundIndex");

		//用于跳转到的activity
		Intent in = new Intent(c, com.renmenix.easyringv3.SplashScreenActivity.class);
		//通知内容文字
		String content = "";


		// mesg_type picks the target screen and the text. "0" and "4" open the live view, and "1"
		// to "3" open the event list with the timescale. "5" keeps the splash screen, and any
		// other value keeps the splash screen with no event text after the device name.
		if (mesg_type.equals("0")) {
			in = new Intent(c, RealLive00Activity.class);
			in.putExtra("did", did);
			in.putExtra("devName", devName);
			in.putExtra("pushflag", true);
			in.putExtra("dsIndex", dsIndex);
			content = c.getString(R.string.event_0);

		} else if (mesg_type.equals("1")) {
			in = new Intent(c, EventList00Activity.class);
			in.putExtra("did", did);
			in.putExtra("devName", devName);
			in.putExtra("pushflag", true);
			in.putExtra("dsIndex", dsIndex);
			in.putExtra("timescale", timescale);
			content = c.getString(R.string.event_1);
		} else if (mesg_type.equals("2")) {
			in = new Intent(c, EventList00Activity.class);
			in.putExtra("did", did);
			in.putExtra("devName", devName);
			in.putExtra("pushflag", true);
			in.putExtra("dsIndex", dsIndex);
			in.putExtra("timescale", timescale);
			content = c.getString(R.string.event_2);
		} else if (mesg_type.equals("3")) {
			in = new Intent(c, EventList00Activity.class);
			in.putExtra("did", did);
			in.putExtra("devName", devName);
			in.putExtra("pushflag", true);
			in.putExtra("dsIndex", dsIndex);
			in.putExtra("timescale", timescale);
			content = c.getString(R.string.event_3);
		} else if (mesg_type.equals("4")) {
			in = new Intent(c, RealLive00Activity.class);
			in.putExtra("did", did);
			in.putExtra("devName", devName);
			in.putExtra("pushflag", true);
			in.putExtra("dsIndex", dsIndex);
			in.putExtra("timescale", timescale);
			content = c.getString(R.string.event_4);
		} else if (mesg_type.equals("5")) {
			content = c.getString(R.string.event_5);
		}

		NotificationCompat.Builder b = new NotificationCompat
				.Builder(c, "alarm001")
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(c.getString(R.string.app_name))
				.setContentText(devName+" "+content)
				.setAutoCancel(true);


		// The random code serves as both the PendingIntent request code and the notification ID,
		// so each alarm gets its own notification and intent. A shared code would let
		// FLAG_UPDATE_CURRENT overwrite the extras of an earlier notification still on screen.
		int notifyId = CommUtil.generateRandomCode();
		PendingIntent contentIntent = android.app.PendingIntent.getActivity(
				c, notifyId, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		b.setContentIntent(contentIntent);

		NotificationManager nm = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 构建Notification
		Notification n = b.build();
		// The sound is set on the built notification as an android.resource URI of a raw resource
		// ID; for example, index 2 takes the third entry of soundRawIds.
		n.sound = Uri.parse("android.resource://"+c.getPackageName()+"/"+CommUtil.soundRawIds[soundIndex]);
		Log.i("aaaa", "sound path:"+n.sound.toString());
		// 显示通知
		nm.notify(notifyId, n);
	}


	/**
	 * Saves the token with the "os" marker "4" unless the stored token is non-null and "os" is
	 * already "1". It then starts a sync when the mapping is not "ok" while host devices are
	 * known, or when "issynspush" is "yes".
	 */
	private void updateContent(Context context,String token) {
		String gcm_token = InputValidator.getStringPref(context, "gcm_token", "");
		String os = InputValidator.getStringPref(context, "os", "");
		if(gcm_token==null || !os.equals("1")) {
			InputValidator.setStringPref(context, "gcm_token", token);
			InputValidator.setStringPref(context, "os", "4");
			Log.i("aaaa", "default token: " + token);
			//获取到token的回调触发同步
			String isSynsPush = InputValidator.getStringPref(context, "issynspush", "");
			if ((!InputValidator.getStringPref(context, "mapping_ok", "").equals("ok") && HostFragment.hostDevices.size() > 0) || isSynsPush.equals("yes")) {
				Log.i("aaaa", "获取token在同步之后，需要重新同步");
				PushSyncManager.getInstance().startSync(context);
			}
		}
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("aaaa","onCommandResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list gives null arguments rather than an exception.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		// Only a result code of 0 updates a field, so a failed command leaves the previous value.
		// Unset results store their argument the same way as set results do.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
			} 
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAlias = cmdArg1;
			}
		} else if ("set-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("unset-account".equals(command)) {
			if (message.getResultCode() == 0L) {
				mAccount = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}
		
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			MiPushMessage message) {
		Log.i("aaaa","onNotificationMessageArrived is called. "+ message.toString()+"---content:"+message.getContent());
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			MiPushMessage message) {
		Log.v("aaaa","onNotificationMessageClicked is called. "+ message.toString()+"---content:"+message.getContent());
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v("aaaa","onReceivePassThroughMessage is called. " + message.toString()+"---content:"+message.getContent());
		// Messages without extras are only logged; sendNotification expects the "extra" key to
		// hold the payload.
		if(message.getExtra().size()>0)
			sendNotification(context,message.getExtra());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v("aaaa","onReceiveRegisterResult is called. " + message.toString());
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		// Only a successful register saves the ID as the push token; a failed one is only logged
		// above.
		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				mRegId = cmdArg1;
				Log.e("aaaa", mRegId);
				updateContent(context, mRegId);
			}
		}

	}
	

}
