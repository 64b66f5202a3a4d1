/*
 * Application class that keeps a static instance, installs MultiDex, starts crash reporting,
 * registers the WeChat API and listens for an app broadcast that it shows as a toast. It counts
 * started activities through lifecycle callbacks: when the count drops to 0 it schedules
 * disconnectTask 30 seconds later to disconnect every known host and release the P2P layer. When
 * an activity resumes while the count is 1, it cancels that task and reconnects each host in
 * HostFragment.hostDevices with its stored password, but only if the host list is not empty and
 * MainActivity.activeFlag is 1.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.p2p.pppp_api.AVNotify;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class IhomeCareApp extends Application {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static volatile IhomeCareApp instance = null;
    public static IWXAPI wxApi;
    /**
     * Number of started but not yet stopped activities; 0 means the app is in the background.
     */
    public int activityCount=0;
    public boolean reconnectPending=false;
    private AvNotifyReceive avNotifyReceiver = new AvNotifyReceive();

    private Handler handler;
    /**
     * The count is checked again when the task runs, so it does nothing if an activity started
     * during the 30 second delay.
     */
    private Runnable disconnectTask=new Runnable() {
        @Override
        public void run() {
            // 切换到后台30秒断开p2p连接
            if (activityCount == 0) {
                for (CameraData localPlace : HostFragment.hostDevices) {
                    DeviceConnectionManager.getInstance().disconnect(localPlace.did);
                }
                DeviceConnectionManager.getInstance().uninitialize();
                Log.i("aaaa","\u8fdb\u5165\u80cc\u666f\u65ad\u5f00\u8fde\u63a5\u91ca\u653eP2P\u5b8c\u6210");
            }
        }
    };

    public static IhomeCareApp getInstance(){
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the secondary dex files are available before onCreate
        // and any other class loading.
        MultiDex.install(this);
    }

    public class AvNotifyReceive extends BroadcastReceiver{
        IhomeCareApp app = IhomeCareApp.this;
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("aaaa","SIoctrlNotifyMessage in");
            // Ignores null intents and any action other than the one registered in onCreate.
            if(intent == null || !"com.icare.acebell.avnotify".equals(intent.getAction())) {
                return;
            }

            AVNotify.SIoctrlNotifyMessage sioctrlNotifyMessage= (AVNotify.SIoctrlNotifyMessage) intent.getParcelableExtra("av_notify_msg");
            Log.i("aaaa","SIoctrlNotifyMessage:"+sioctrlNotifyMessage);
            ToastUtil.show(app,sioctrlNotifyMessage.action+"----"+sioctrlNotifyMessage.value);
        }
    }



    @Override
    public void onCreate() {
        super.onCreate();
        this.instance=this;
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        handler=new Handler();



        this.instance.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // During navigation Android starts the new activity before stopping the old one,
                // e.g. 1 to 2 then back to 1, so the count only reaches 0 when the app leaves the
                // foreground.
                activityCount++;
                Log.i("aaaa", "onActivityStarted mFinalCount:" + activityCount);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming with a count of 1 covers coming back from the background; it runs the
                // reconnect only when hosts exist and MainActivity.activeFlag is 1.
                if(activityCount==1){
                    reconnectPending=false;
                    if(HostFragment.hostDevices.size()>0&&MainActivity.activeFlag==1) {
                        handler.removeCallbacks(disconnectTask);
                        DeviceConnectionManager.getInstance().initPpcs();
                        for (CameraData localPlace : HostFragment.hostDevices) {
                            // A connection is created only for hosts without one, but every host
                            // is restarted with its password.
                            if (DeviceConnectionManager.getInstance().findConnection(localPlace.did) == null) {
                                DeviceConnectionManager.getInstance().getOrCreateConnection(localPlace.did);
                            }
                            Log.i("aaaa", "\u56de\u5230\u524d\u53f0\u91cd\u65b0\u8fde\u63a5:" + localPlace.did);
                            DeviceConnectionManager.getInstance().startWithPassword(localPlace.did, localPlace.pw);

                        }
                    }
                }


            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                Log.i("aaaa", "onActivityStopped mFinalCount:" + activityCount);
                if (activityCount == 0) {
                    if(MainActivity.instance!=null) {
                        // Set only when MainActivity.instance is not null, and cleared on the next
                        // resume with a count of 1.
                        reconnectPending = true;
                    }
                    if(HostFragment.hostDevices.size()>0) {
                        // Delays the disconnect by 30000 ms, so a brief trip to the background
                        // keeps the P2P connections.
                        handler.postDelayed(disconnectTask, 30000);
                    }
                }
                }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });


        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.icare.acebell.avnotify") ;
        // Registered for the app's whole lifetime; onTerminate unregisters it.
        registerReceiver(avNotifyReceiver,filter);




    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if(avNotifyReceiver!=null){
            unregisterReceiver(avNotifyReceiver);
        }

    }

}
