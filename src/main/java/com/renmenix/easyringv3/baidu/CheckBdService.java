/*
 * Keeps the Baidu push service alive from a sticky foreground service. onCreate stores the
 * instance in a static field and puts the service in the foreground. Each start command posts a
 * notification and starts a worker thread, whose run loop calls keepPushAlive every 10 seconds
 * until it is interrupted. On SDK 18 and later, onCreate also starts the nested InnerService,
 * which posts a notification under the same id and stops itself; its start command runs a second
 * thread over the same static instance. Both services start CheckBdService again when their task
 * is removed.
 */
package com.renmenix.easyringv3.baidu;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SplashScreenActivity;

import java.util.List;

public class CheckBdService extends Service implements Runnable {

    /**
     * Set in onCreate and read by keepPushAlive, isServiceRunning and InnerService, so none of
     * them may run before CheckBdService.onCreate has assigned it.
     */
    private static CheckBdService instance;
    private final String processName = "com.icare.ihomecare:bdservice_v1";

    // 百度推送服务未运行时重新启动，然后等待10秒
    private static synchronized void keepPushAlive() {
        if (!isServiceRunning("com.baidu.android.pushservice.PushService")) {
            if (!PushManager.isPushEnabled(instance.getApplicationContext())) {
                PushManager.resumeWork(instance.getApplicationContext());
            } else {
                PushManager.startWork(instance.getApplicationContext(),
                        0, instance.getString(R.string.baidu_push_key));
            }
        }
        try {
            Thread.sleep(10 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Sleep clears the interrupt flag when it throws; setting the flag again lets the
            // while test in run see it and end the loop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Builds a notification that opens SplashScreenActivity on tap; the SDK 18+ branch here and
     * InnerService both post it under id 20112.
     */
    private static Notification createNotification(Context context) {

        Notification.Builder builder = new Notification.Builder(context.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(context,SplashScreenActivity.class); //点击后跳转的界面

        builder.setContentIntent(PendingIntent.getActivity(context, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)) //设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setContentTitle("下拉列表中的Title") // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText("要显示的内容") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        Notification notification = builder.build(); // 获取构建好的Notification
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
        return notification;
    }

    /**
     * Returns true only if the first running service whose class name equals serviceName has a
     * nonzero pid; a match with pid 0, or no match, gives false. Integer.MAX_VALUE asks for the
     * whole list.
     */
    private static boolean isServiceRunning(String serviceName) {
        ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> info = manager.getRunningServices(Integer.MAX_VALUE);
        if (info.size() <= 0) {
            return false;
        }

        for (int i = 0; i < info.size(); i++) {
            ActivityManager.RunningServiceInfo runInfo = info.get(i);
            if (runInfo.service.getClassName().toString().equals(serviceName)) {
                if (runInfo.pid != 0) {
                    return true;
                }
                // The first match decides; later entries with the same name are not checked.
                break;
            }
        }
        return false;
    }

    private void startForegroundMode() {
        // Below SDK 18 an empty Notification is posted; from 18 on a built one is posted and
        // InnerService is started, which posts under the same id 20112.
        if (Build.VERSION.SDK_INT < 18) {
            Notification notification = new Notification();
            startForeground(20112,  notification);
        } else {
            startForeground(20112, createNotification(this));
            Intent intent = new Intent(this, InnerService.class);
            startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before startForegroundMode, since the InnerService it may start reads
        // instance.
        instance = this;
        startForegroundMode();
    }

    @Override
    public void onDestroy() {
        // Interrupts only out_thread; inner_thread is held in InnerService's own field.
        stopForeground(true);
        if (workerThread != null) {
            try {
                workerThread.interrupt();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Thread workerThread = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Notification.Builder builder = new Notification.Builder(this.getApplicationContext()); //获取一个Notification构造器
        Intent nfIntent = new Intent(this, SplashScreenActivity.class); //点击后跳转的界面

        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_IMMUTABLE)) //设置PendingIntent
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setContentTitle("iHomeCare") // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText("iHomeCare is running") // 设置上下文内容
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

        Notification notification = builder.build(); // 获取构建好的Notification

        // Posted under id 2018, separate from the 20112 notification posted in onCreate.
        startForeground(2018, notification);

        // A start command starts a loop thread only when none is running.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new Thread(CheckBdService.this, "out_thread");
            workerThread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which brings a
        // new start command and so a new loop thread.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Restarts this service when the user removes the app's task.
        Intent intent = new Intent(this, CheckBdService.class);
        startService(intent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void run() {
        // This loop runs until its thread is interrupted. Its only pause is the 10 s sleep in keepPushAlive.
        while (!Thread.currentThread().isInterrupted()) {
            keepPushAlive();
        }
    }

    /**
     * Posts a foreground notification with id 20112 and stops itself in onCreate; its
     * onStartCommand starts a thread over the outer instance, so the outer service must already
     * have been created.
     */
    public static class InnerService extends Service {
        private Thread workerThread = null;

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(20112,  createNotification(this));
            stopSelf();// 结束自己的service
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            if (workerThread != null) {
                try {
                    workerThread.interrupt();
                } catch (Exception e) {
                }
            }

            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Runs the outer service's loop, not one of its own; interrupting it in this onDestroy
            // ends only this thread.
            workerThread = new Thread(instance, "inner_thread");
            workerThread.start();

            return START_STICKY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            Log.i("onTaskRemoved", "inner------");
            Intent intent = new Intent(this, CheckBdService.class);
            startService(intent);
            super.onTaskRemoved(rootIntent);
        }
    }
}
