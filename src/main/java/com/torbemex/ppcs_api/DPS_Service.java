/*
 * Runs a sticky foreground service whose worker thread blocks on the native receive call and turns
 * each received message into a system notification. The thread reinitializes the native session,
 * then loops: it arms the alive-check alarm, waits up to a day for a message, disarms the alarm,
 * and either posts a notification or recovers from the error code. The running and initialized
 * flags are shared between the lifecycle callbacks and that thread. Notifications parse the
 * message as JSON, may download an image, and open the splash screen activity when tapped.
 */
package com.torbemex.ppcs_api;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import push.client.DeviceHub;

import com.renmenix.easyringv3.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class DPS_Service extends Service {
	String token,serverHost = "203.0.113.10";
	String appId ="YOUR_DPS_APP_KEY";
	int serverPort = 32750;
	Thread readThread;
	Intent startIntent;
	/**
	 * This is the receive loop's condition. onDestroy, error -12 and any exception set it false,
	 * and onStartCommand reads it to decide whether a new thread is needed.
	 */
	Boolean running = false;
	/**
	 * This keeps initDps from calling DPS_Initialize twice. The code clears it after every
	 * DPS_DeInitialize so that the next initDps really initializes.
	 */
	private boolean initialized = false;
	private PowerManager.WakeLock wakeLock = null;
	public String logTag = "DPS_Service";
	/**
	 * The process id doubles as the foreground notification id, which startForeground needs to be
	 * non-zero.
	 */
	private final int pid = android.os.Process.myPid();

	@Override
	@SuppressLint({ "CommitPrefEdits", "ApplySharedPref", "DefaultLocale" })
	public void onCreate() {
		super.onCreate();
		Log.v(logTag, "onCreate");

		SharedPreferences appData = getSharedPreferences("AiPN_Client_DPS", Context.MODE_PRIVATE);
		token = appData.getString("dps_Token", "");

		// The thread started below still deinitializes and reinitializes this session before
		// receiving.
		initDps();

		running = true;
		readThread = new Thread(recvRunnable);
		Log.v(logTag, "onCreate - readthread.start");
		readThread.start();
	}

	@Override
	public void onDestroy() {
		// Clearing the flag first lets the loop stop at its next check. The interrupt breaks a
		// pending Thread.sleep, which is caught as an exception and ends the thread.
		running = false;
		readThread.interrupt();
		readThread = null;
		releaseWakeLock();
		// This asks for the service to be started again after it is destroyed. setPackage makes
		// the intent explicit, which Android requires for starting services.
		Intent dpsService = new Intent();
		dpsService.setAction("com.torbemex.ppcs_api.DPS_Service.START_SERVICE");
		dpsService.setPackage(getPackageName());
		startService(dpsService);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The lock is only created and acquired while wakeLock is null, so repeated starts do not
		// stack acquisitions.
		acquireWakeLock();

        startIntent = intent;
		Log.v(logTag, "onStartCommand");
		// onCreate already started a thread, so this only starts one after the previous thread
		// ended and cleared running, for example after error -12 or an exception.
		if( running == false ) {
			running = true;
			readThread = new Thread(recvRunnable);
			Log.v(logTag, "onStartCommand - readthread.start");
			readThread.start();
		}

        // This runs on every start because the service may be launched with
        // startForegroundService, which requires going foreground soon after starting.
        startForeground(pid, buildNotification(intent));

        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // may then get a null intent.
        return START_STICKY;
	}

	private Notification buildNotification(Intent intent) {
		PackageManager pm = this.getApplication().getPackageManager();
		ApplicationInfo appInfo = this.getApplication().getApplicationInfo();

		this.getApplication().getApplicationInfo().loadIcon(this.getPackageManager());
        NotificationManager mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "mykj.stg.aipn.id";
        // On Android 8.0 and later, a notification needs an existing channel; creating a channel
        // whose id already exists does no harm.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "mykj.stg.aipn.name";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(appInfo.icon);
        builder.setContentTitle(appInfo.loadLabel(pm).toString());

        Notification notification = builder.build();
        return notification;
	}

	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			// PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, so the receive thread
			// keeps working. The tag is the class's canonical name.
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, getClass()
					.getCanonicalName());
			if (null != wakeLock) {
				Log.i("PM", "call acquireWakeLock");
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		// The field is reset only after a held lock is released, which lets acquireWakeLock build
		// a fresh lock later.
		if (null != wakeLock && wakeLock.isHeld()) {
			Log.i("PM", "call releaseWakeLock");
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static void logDebug(String log) {
		Log.d("DPS_Service", log);
	}

	@SuppressLint("DefaultLocale")
	public int initDps() {
		int ret = -1;

		if (!initialized) {
			ret = DPS_API.DPS_Initialize(serverHost, serverPort, appId, 0);

			if (ret < 0 && ret != -2) { // ERROR_DPS_AlreadyInitialized
				logDebug(String.format("DPS_Initialize fail ret=%d[%s]", ret,
						describeError(ret)));
			}
			initialized = true;
		} else {
			logDebug("DPS_Initialize AlreadyInitialized.");
		}
		return ret;
	}

	private Runnable recvRunnable = new Runnable() {
		@Override
		public void run() {
			int ret;

			try {
				// This is the buffer capacity. iSize passes it into DPS_RecvNotify, and the code
				// then reads iSize back as the received length.
				final int c_MaxMsgSize = 1408;

				byte[] bData = new byte[c_MaxMsgSize];
				int[] iSize = new int[1];

				// Each new thread starts from a fresh session, whatever onCreate or an earlier
				// thread left behind.
				DPS_API.DPS_DeInitialize();
				initialized = false;
				int returnval = 0;
				returnval = initDps();
				logDebug("DPS_RecvNotify Thread - Init: " + returnval);

				while (running) {
					// init bData with 0x0
					Arrays.fill(bData, (byte) 0x0);

					// The previous call overwrote iSize with a message length, so it must be reset
					// to the full capacity on every pass.
					iSize[0] = c_MaxMsgSize;
					// The alarm is armed just before the blocking wait and cancelled just after
					// it, so Alarm_Receiver only checks alive time while a receive is pending.
					scheduleAliveTimer();
					Log.d("DPS_Service","will DPS_RecvNotify " + DeviceHub.channelId);
					// The timeout is 86400 * 1000 = 86,400,000 ms, which is one day.
					ret = DPS_API.DPS_RecvNotify(DeviceHub.channelId, bData, iSize, 86400 * 1000);
					Log.d("DPS_Service","did DPS_RecvNotify return " + ret);
					cancelTimer();
					if (ret >= 0) // success
					{
						// Only the first iSize[0] bytes are decoded, using the platform default
						// charset.
						String receivedMsg = new String(Arrays.copyOf(bData, iSize[0]));
						Log.v(logTag, "DPS_RecvNotify:\n" + receivedMsg);

						// Casting the millisecond clock to int keeps its low 32 bits, which gives
						// each message a new id, possibly negative. Messages therefore do not
						// replace each other's notifications.
						int notifyID = (int) System.currentTimeMillis();
						showNotification (getBaseContext(),receivedMsg, notifyID, 1 );

					} else {
						logDebug("DPS_RecvNotify Thread ret: " + ret);

						// Error -12 ends the loop and then the session. A later onStartCommand is
						// what starts a new thread.
						if (ret == -12) { // ERROR_DPS_OnRecvNotify
							running = false;
						} else if (ret == -1 || ret == -8 || ret == -7) { // ERROR_DPS_NotInitialized, ERROR_DPS_FailedToRecvData, ERROR_DPS_FailedToConnectServer
							// These three codes rebuild the session, and the 20-second sleep
							// limits reconnect attempts to one per 20 seconds. Other negative
							// codes loop again at once.
							DPS_API.DPS_DeInitialize();
							initialized = false;

							ret = initDps();
							logDebug("DPS_RecvNotify Thread - reInit in thread: "
									+ ret);
							Thread.sleep(20000);
						}
						// ERROR_DPS_TimeOut, ERROR_DPS_NotEnoughBufferSize - do nothing
					}
				}
				// This line is reached only when running was cleared. The DPS_DeInitialize below
				// runs after both a normal exit and an exception.
				running = false;
			} catch (Exception e) {
				e.printStackTrace();
				running = false;
			}

			DPS_API.DPS_DeInitialize();
			initialized = false;
		}
	};

	/**
	 * Maps native return codes to names for log text. Positive values are not errors and may be a
	 * handle or a size.
	 */
	private String describeError(int ret) {
		String result = "";

		switch (ret) {
		case 0:
			result = "NDT_ERROR_NoError";
			break;
		case -1:
			result = "ERROR_DPS_NotInitialized";
			break;

		case -2:
			result = "ERROR_DPS_AlreadyInitialized";
			break;

		case -3:
			result = "ERROR_DPS_TimeOut";
			break;

		case -4:
			result = "ERROR_DPS_FailedToResolveHostName";
			break;

		case -5:
			result = "ERROR_DPS_FailedToCreateSocket";
			break;

		case -6:
			result = "ERROR_DPS_FailedToBindPort";
			break;

		case -7:
			result = "ERROR_DPS_FailedToConnectServer";
			break;

		case -8:
			result = "ERROR_DPS_FailedToRecvData";
			break;

		case -9:
			result = "ERROR_DPS_NotEnoughBufferSize";
			break;

		case -10:
			result = "ERROR_DPS_InvalidAES128Key";
			break;

		case -11:
			result = "ERROR_DPS_InvalidToken";
			break;

		case -12:
			result = "ERROR_DPS_OnRecvNotify";
			break;

		case -13:
			result = "ERROR_DPS_OnAcquireToken";
			break;

		case -14:
			result = "ERROR_DPS_NotOnRecvNotify";
			break;
		default:
			if (ret > 0)
				result = "UnknownError, May be a handle value or Data Size!";
			else
				result = "Unknown, something is wrong!";
			break;
		}

		return result;
	}
	/**
	 * PendingIntent matching ignores extras. This intent, with the same target and request code 0
	 * but without the "msg" extra, therefore finds and cancels the alarm set by
	 * scheduleAliveTimer.
	 */
	private void cancelTimer(){
		Intent intent = new Intent (this, Alarm_Receiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}

	public void scheduleAliveTimer(){
		Intent intent = new Intent (this, Alarm_Receiver.class);
		intent.putExtra("msg", "timer");

		PendingIntent sender = PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Cancelling first leaves at most one repeating alarm, even if scheduling runs twice.
		alarmManager.cancel(sender);

		long firstTime = SystemClock.elapsedRealtime();
		firstTime += 60*1000;

		// ELAPSED_REALTIME_WAKEUP wakes the device. Scheduled at 1,000,000 ms elapsed, it fires
		// near 1,060,000 and then about every 300,000 ms; repeating alarms are inexact since API
		// 19.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,firstTime,5*60*1000,sender);

	}

    /**
     * Requires "title" and "content" keys. Non-JSON text or a missing key throws JSONException,
     * which is caught; the notification is still posted with whatever was set before the throw.
     */
    public static void showNotification(Context context, String userInfo, int NOTIFICATION_ID, int reqID) {
	    String content = null, title = null, url = null;
        JSONObject object = null;
        try {
            object = new JSONObject(userInfo);
            content = object.getString("content");
            title = object.getString("title");

            // getJSONObject throws when "SPS" is absent, so such a message jumps to the catch with
            // url still null.
            if ( object.getJSONObject("SPS") != null){
                JSONObject spsJObj = object.getJSONObject("SPS");

                String DLiff = spsJObj.getString("DLInfo");
                String FileName = spsJObj.getString("FileName");

                final String sps = "http://" ;
                url = String.valueOf(sps +DLiff.split("P")[1] + "/" +FileName);

                Log.v("DPS_Service", "URL :"+url);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Intent appIntent = new Intent(context, com.renmenix.easyringv3.SplashScreenActivity.class);
        Bundle appbundle = new Bundle();

        // object is set as soon as the text parses, so the raw text is passed only when it is not
        // valid JSON.
        appIntent.putExtra("userInfo", object != null ? object.toString() : userInfo);
        appIntent.putExtras(appbundle);

        // CLEAR_TOP with SINGLE_TOP reuses a running splash activity and delivers the intent to
        // its onNewIntent.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same reqID. A tap
        // therefore delivers the newest userInfo; the service always passes 1.
        PendingIntent appPintent = PendingIntent.getActivity(context, reqID, appIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String CHANNEL_ID = "mykj.stg.aipn.id";
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String CHANNEL_NAME = "mykj.stg.aipn.name";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setShowWhen(true);
        builder.setContentIntent(appPintent);

        // The receive thread calls this method, so the download runs off the main thread. A null
        // url makes new URL throw MalformedURLException, an IOException, and bmp stays null.
        Bitmap bmp = downloadBitmap(url);

        if(bmp != null ) {
            builder.setLargeIcon(bmp);
            // 2 is NotificationCompat.DEFAULT_VIBRATE, applied only when an image arrived.
            builder.setDefaults(2);
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp));
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Cancelling first clears any notification already shown under this id before it is posted
        // again.
        nm.cancel(NOTIFICATION_ID);

        Notification notification = builder.build();

        if (mNotificationManager != null) {
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Returns null when the URL is null or malformed, the request fails, the data is not a
     * decodable image, or memory runs out.
     */
    public static Bitmap downloadBitmap(String url) {
        HttpURLConnection conn;
        Bitmap bmp = null;

        try {
            URL myFileUrl = new URL(url);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);
            is.close();

            Log.v("DPS_Service","image download finished."+ url);
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            Log.v("DPS_Service", "getbitmap bmp fail---");
        }

        return bmp;

    }
}
