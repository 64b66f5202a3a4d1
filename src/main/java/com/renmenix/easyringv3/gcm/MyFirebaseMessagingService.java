/*
 * Turns incoming Firebase data messages into tap-to-open notifications and keeps the push token in
 * preferences. onMessageReceived passes each non-empty data map to showNotification.
 * showNotification runs the "payload" field through AESUtil.decode64, reads it with Gson as a
 * string map, and URL-decodes the device name and the body. It then picks a target activity from
 * etype and posts the notification on a channel or with a sound chosen by type. onNewToken saves
 * the token and an os flag that PushSyncManager.startSync reads later, puts the token in
 * DeviceHub.channelId and asks any live HostFragment to resync.
 */
package com.renmenix.easyringv3.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import push.client.DeviceHub;

import com.renmenix.easyringv3.EventList00Activity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.RealLive00Activity;
import com.renmenix.easyringv3.SplashScreenActivity;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.ixrelor.ipcam.lib.util.AESUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

/****
 * 保存推送token,解析接收的消息
 ****/
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Needs "payload" and "body" in data. The decoded payload must be a JSON object that holds at
     * least "etype". Nothing is posted when etype matches no branch.
     */
    private void showNotification(Map<String, String> data) {
        String payload = data.get("payload");
        String devicePlayLoad = AESUtil.decode64(payload);
        Log.i("aaaa", "mesg:"+devicePlayLoad);
        // The anonymous TypeToken subclass keeps the Map<String, String> type that erasure would
        // otherwise drop, so Gson builds a string map rather than a generic object.
        Map<String, String> map = new Gson().fromJson(devicePlayLoad, new TypeToken<Map<String, String>>() {}.getType());
        String did = map.get("did");
        String dname = map.get("dname");
        // The body comes from the outer data map and not from the decoded payload, so it is still
        // URL-encoded at this point.
        String msg = data.get("body");


        String mesg_type = map.get("etype");
        String dsindex = map.get("dsIndex");
        String timescale = map.get("timescale");

        try {
            // URL decoding turns "%20" and "+" into spaces, so "Front%20Door" becomes "Front
            // Door". Only UnsupportedEncodingException is caught here, so a null body or name
            // throws out of this method.
            msg = URLDecoder.decode(msg,"UTF-8");
            dname = URLDecoder.decode(dname,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("aaaa", "firebase notify did="+did+"--devName="+dname+"--message="+msg+"--mesg_type="+mesg_type
                +"--dsindex:"+dsindex+"--timescale="+timescale);
        //============根据接收的消息类型启动不同的Activity========
         Intent intent = null;
        // etype "0" and "4" open the live view and "1" to "3" the event list; "5" and "6" open the
        // splash screen. Any other value posts nothing. A missing etype throws
        // NullPointerException, and a missing or non-numeric dsIndex or timescale makes parseInt
        // throw where it is used.
        if(mesg_type.equals("0")){
            // The live view gets dsIndex as an int, while the event-list branches below pass it as
            // a String. A receiver must read it with the getter that matches its type.
            intent = new Intent(this, RealLive00Activity.class);
            intent.putExtra("did", did);
            intent.putExtra("devName", dname);
            intent.putExtra("pushflag", true);
            intent.putExtra("dsIndex", Integer.parseInt(dsindex));
        }else if(mesg_type.equals("1")){
            intent = new Intent(this, EventList00Activity.class);
            intent.putExtra("did", did);
            intent.putExtra("devName", dname);
            intent.putExtra("pushflag", true);
            // dsIndex stays a String here, timescale becomes an int, and the raw etype goes along
            // as mesg_type so the event list can tell types 1, 2 and 3 apart.
            intent.putExtra("dsIndex", dsindex);
            intent.putExtra("timescale", Integer.parseInt(timescale));
            intent.putExtra("mesg_type",mesg_type);
        }else if(mesg_type.equals("2")){
            intent = new Intent(this, EventList00Activity.class);
            intent.putExtra("did", did);
            intent.putExtra("devName", dname);
            intent.putExtra("pushflag", true);
            intent.putExtra("dsIndex", dsindex);
            intent.putExtra("timescale", Integer.parseInt(timescale));
            intent.putExtra("mesg_type",mesg_type);
        }else if(mesg_type.equals("3")){
            intent = new Intent(this, EventList00Activity.class);
            intent.putExtra("did", did);
            intent.putExtra("devName", dname);
            intent.putExtra("pushflag", true);
            intent.putExtra("dsIndex", dsindex);
            intent.putExtra("timescale", Integer.parseInt(timescale));
            intent.putExtra("mesg_type",mesg_type);
        }else if(mesg_type.equals("4")){
            intent = new Intent(this, RealLive00Activity.class);
            intent.putExtra("did", did);
            intent.putExtra("devName", dname);
            intent.putExtra("pushflag", true);
            intent.putExtra("dsIndex", Integer.parseInt(dsindex));
            // Unlike type 0, type 4 also carries timescale as an int.
            intent.putExtra("timescale", Integer.parseInt(timescale));
        }else if(mesg_type.equals("5")||mesg_type.equals("6")){
            intent = new Intent(this, SplashScreenActivity.class);
        }
        if(intent==null){ return; }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        // From API 26 a notification must go to a channel, so this branch creates the channel
        // before it builds the notification.
        if (currentapiVersion  >= 26) {
            CharSequence name = null;
            Uri n_sound = null;
            if(mesg_type.equals("4")||mesg_type.equals("0")){
                n_sound = Uri.parse("android.resource://" + getPackageName() + "/"+R.raw.fw_calling);
                Log.i("aaaa", "n_sound:"+n_sound.toString());
                name = getString(R.string.event_calling);  // The user-visible name of the channel.
                String id = "calling001";
                // After a channel exists, Android keeps the sound and vibration it was first
                // created with. Creating it again with the same id only refreshes its name, so a
                // changed sound needs a new channel id.
                NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setSound(n_sound, null);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
                // On API 26 and above the channel's sound takes precedence over the builder's
                // setSound.
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this,id)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(dname+" "+msg)
                        .setWhen(System.currentTimeMillis())
                        .setSound(n_sound)
                        .setAutoCancel(true);
                    // From Android 12 (S) every PendingIntent must declare whether it is mutable,
                    // so FLAG_IMMUTABLE is used there. Older versions use FLAG_UPDATE_CURRENT.
                    // When request codes differ, each notification keeps its own extras. An equal
                    // code with a matching intent would share one PendingIntent.
                    if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
                        PendingIntent pi = PendingIntent.getActivity(this, CommUtil.generateRandomCode(), intent,PendingIntent.FLAG_IMMUTABLE);
                        notification.setContentIntent(pi);
                    }else{
                        PendingIntent pi = PendingIntent.getActivity(this, CommUtil.generateRandomCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
                        notification.setContentIntent(pi);
                    }
                // The notification id is drawn separately from the request code. When ids differ,
                // each alert shows as its own entry instead of replacing the last one.
                notificationManager.notify(CommUtil.generateRandomCode(), notification.build());
            }else{
                n_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Channel alarm001 is created here as MainActivity creates it, in case it does not
                // exist yet.
                String n_channelId = "alarm001";
                notificationManager.createNotificationChannel(new NotificationChannel(n_channelId, getString(R.string.event_pir_alarm), NotificationManager.IMPORTANCE_HIGH));
                NotificationCompat.Builder notification = new NotificationCompat.Builder(this,n_channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(dname+" "+msg)
                        .setWhen(System.currentTimeMillis())
                        .setSound(n_sound)
                        .setAutoCancel(true);
                if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
                    PendingIntent pi = PendingIntent.getActivity(this, CommUtil.generateRandomCode(), intent,PendingIntent.FLAG_IMMUTABLE);
                    notification.setContentIntent(pi);
                }else{
                    PendingIntent pi = PendingIntent.getActivity(this, CommUtil.generateRandomCode(), intent,PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.setContentIntent(pi);
                }
                notificationManager.notify(CommUtil.generateRandomCode(), notification.build());

            }
         }else{
            // Below API 26 there are no channels, so the sound is set on each notification. Calls
            // use CommUtil.soundRawIds[1] and other types use the default notification tone.
            Uri n_sound = null;
            if(mesg_type.equals("4")||mesg_type.equals("0")){
                n_sound = Uri.parse("android.resource://" + getPackageName() + "/"+CommUtil.soundRawIds[1]);
            }else{
                n_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            Log.i("aaaa", "n_sound:"+n_sound.toString());
            // The Builder constructor without a channel id is only reached below API 26, where
            // channels do not exist. The request code here comes from a random UUID's hash.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(dname+" "+msg)
                    .setWhen(System.currentTimeMillis())
                    .setSound(n_sound)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
            notificationManager.notify(CommUtil.generateRandomCode(), builder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with at least one data entry reach showNotification. An empty data map
        // posts nothing.
        if (remoteMessage.getData().size() > 0) {
            Log.i("aaaa", "Message data payload: " + remoteMessage.getData());
            showNotification(remoteMessage.getData());
        }
        remoteMessage.getNotification();
    }

    /**
     * Saves the token under "gcm_token" and sets "os" to "1". PushSyncManager.startSync needs both
     * before it will sync.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        if(token != null){
            InputValidator.putString(this,"gcm_token",token);
            InputValidator.putString(this,"os","1");
            Log.i("aaaa","default token received");
            DeviceHub.channelId = token;
            // HostFragment.instance is static, so the resync happens only while that fragment has
            // an instance.
            if(HostFragment.instance!=null){
                HostFragment.instance.syncPushStatus(2);
            }
        }
    }
}
