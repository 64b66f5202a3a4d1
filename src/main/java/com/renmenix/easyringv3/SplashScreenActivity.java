/*
 * Launch screen that chooses between the main screen and the login screen. onCreate sets up the
 * window, push hub and stream library and asks Firebase for a push token. It then goes straight to
 * login when there is no network or no saved token; otherwise it posts a token check whose answer
 * reaches loginHandler as message 1. An accepted answer copies the user's fields into CommUtil
 * statics and opens MainActivity. A rejected one clears the token, unsubscribes and deletes the
 * local devices, then opens LoginActivity. wxHandler runs a separate WeChat chain that ends the
 * same two ways.
 */
package com.renmenix.easyringv3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import push.client.DeviceHub;

import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.AppStateHolder;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.net.DownloadJsonTask;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.wxapi.WxAuthHelper;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
    private Context context = this;
    private ProgressBar progressBar;
    private TextView versionTextView;
    /**
     * Request code matched in onRequestPermissionsResult for the location check.
     */
    private final int permissionRequestCode = 100;
    private final int retryCode = 99;
    private boolean navigationDone = false;

    private ViewPager viewPager;

    /**
     * Created during field setup on the main thread, so its messages are handled on the UI thread.
     * Message 1 carries the checktoken response body; -1 only finishes and 9 only logs.
     */
    private Handler loginHandler = new Handler() {
        @SuppressWarnings({"rawtypes","unchecked"})
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                finish();
            }
            else if (msg.what==1) {
                progressBar.setVisibility(View.GONE);
                if (msg.obj != null) {
                    // The body is read as a GsonResultBean wrapping a string map, and status "0"
                    // is the only accepted value. The name goes through
                    // InputValidator.decodeString before it is stored and shown. Phone and name
                    // are later read by SuggestionActivity.
                    GsonResultBean<Map<String,String>> resultBean = new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<Map<String,String>>>(){}.getType());
                    if ("0".equals(resultBean.getStatus())) {
                        Map<String, String> map = resultBean.getData();
                        CommUtil.pendingString = InputValidator.decodeString(map.get("name"));
                        CommUtil.noteString = map.get("ip");
                        CommUtil.tempString = map.get("id");
                        CommUtil.cachedString = map.get("phone");
                        CommUtil.storedString = map.get("email");
                        CommUtil.draftString = map.get("pwd");

                        goToMain(CommUtil.pendingString);
                    }
                    else {
                        //登陆失败
                        //去除本地游客信息、本地保存的设备ID、清除之前订阅的信息
                        CommUtil.setStringPref(SplashScreenActivity.this, "token", "");
                        // One unsubscribe is sent per device whose "<did>_switch" preference
                        // equals 1. The device table is then wiped unless the query returned none.
                        // The token was already cleared, so the next launch goes straight to
                        // login.
                        ArrayList<HostDevBean> hostDevices = DatabaseHelper.getInstance(SplashScreenActivity.this).queryDevices(0);
                        for (HostDevBean bean : hostDevices) {
                            int gotSwitch = InputValidator.getInt(SplashScreenActivity.this, bean.did + "_switch");
                            if(gotSwitch == 1) {
                                Log.i("aaaa", "账号在其他手机登录，反注册推送:" + bean.did);
                                CommUtil.unsubscribeDevice(SplashScreenActivity.this, bean.did);
                            }
                        }
                        if (hostDevices.size() > 0) {

                            DatabaseHelper.getInstance(SplashScreenActivity.this).deleteAllDevices();
                            Log.i("aaaa", "账号在其他手机登录，清楚本地db设备");
                        }
                        goToLogin();
                    }
                }
                else {
                    // A null body goes to login but leaves the token and local devices untouched.
                    goToLogin();
                }
            }
            else if(msg.what ==9 ){
                String str = msg.obj.toString();
                Log.i("AAAAAA","999----object.toString() = " + str);
            }
        }
    };

    /**
     * 登陆成功后，跳转主界面
     */
    private void goToMain(String username){
        // Passes the name as the nickname extra and finishes the splash, so Back does not return
        // to it.
        Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
        intent.putExtra("nickname", username);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void goToLogin(){
        // The progress bar is hidden here too because the no-token and no-network paths reach this
        // method without loginHandler.
        progressBar.setVisibility(View.GONE);
        Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before content is set, so both window calls come before
        // super.onCreate and setContentView.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        DeviceHub.getInstance().attach(this);
        DeviceHub.getInstance().start();

        Log.i("aaaa", "splash onCreate");

        initPushToken();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //添加FullScreen样式
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //清除掉NoFullScreen样式

        versionTextView = (TextView)findViewById(R.id.tv_ver);


        progressBar = (ProgressBar)findViewById(R.id.pbar_login);
        // The label reads V plus the installed versionName. A missing package leaves the layout's
        // text.
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            versionTextView.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }

        LinearLayout linearLayout = findViewById(R.id.ll_point);

        viewPager = findViewById(R.id.view_pager1);

        // On every launch, before the login decision, the stream singleton gets the application
        // context and a buffer size based on CommUtil's available memory in MB.
        DeviceConnectionManager.getInstance().setContext(getApplicationContext());
        DeviceConnectionManager.getInstance().adjustBufferSize(getApplicationContext(),
                CommUtil.getAvailableMemoryMb(context));
        boolean isNetworkConnected = InputValidator.isNetworkConnected(this);
        if (isNetworkConnected) {
            // A null or empty token means there is no saved session, so login opens without a
            // server call.
            final String token = CommUtil.getStringPref(this, "token");
            Log.i("aaaa", "user token checked");
            if (token==null || "".equals(token)) {
                viewPager.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                goToLogin();
            }
            else {
                viewPager.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                // The 1 ms post makes the check start from the main looper after onCreate returns.
                // The token is sent as tk, and HttpTask gets loginHandler with code 1, which
                // loginHandler treats as the check result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> resultMap = new HashMap<String, String>();
                        resultMap.put("tk", token);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url", "https://api.service.example/user/checktoken.html");
                        new HttpTask(loginHandler, 1).execute(map, resultMap);
                    }
                }, 1);
            }

        } else {
            // Offline launches skip the check and keep the saved token and devices.
            ToastUtil.show(SplashScreenActivity.this, "没有网络");
            goToLogin();
        }
    }

    /**
     * The token arrives asynchronously and may come after this activity has moved on. A non-empty
     * one is stored as gcm_token, with os "1" and push mode gcm_push; a failure is only logged.
     */
    private void initPushToken() {
        if(checkPlayServices()){
            Log.i("aaaa", "splash--->use GCM");
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.i("aaaa", "getInstanceId failed", task.getException());
                        return;
                    }

                    // Get the push token
                    String token = task.getResult();
                    if (token!=null && token.length()>0) {
                        AppStateHolder.cachedValue = "gcm_push";
                        InputValidator.putString(SplashScreenActivity.this, "gcm_token", token);
                        InputValidator.putString(SplashScreenActivity.this, "os", "1");
                        Log.i("aaaa", "default token received");
                    }
                }
            });
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS returns false, so no token is requested. An error the user
        // cannot resolve also finishes the activity, but finish does not stop onCreate, which
        // carries on with setup and the login decision.
        if (result != ConnectionResult.SUCCESS) {
            if(!googleAPI.isUserResolvableError(result)) {
                finish();
            }

            return false;
        }
        return true;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Results are paired with permission names by index. A location permission missing from
        // the arrays maps to null, which fails the equals check, so it counts as denied; for
        // example, granting only ACCESS_FINE_LOCATION still shows the toast.
        switch (requestCode) {
            case permissionRequestCode:
                Map<String,Integer> perms = new HashMap<>();
                for(int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                if(!Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(perms.get(Manifest.permission.ACCESS_FINE_LOCATION))
                        || !Integer.valueOf(PackageManager.PERMISSION_GRANTED).equals(perms.get(Manifest.permission.ACCESS_COARSE_LOCATION))){
                    ToastUtil.show(SplashScreenActivity.this, "Some Permission is Denied");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Chain for the WeChat login: 8 saves the server tokens and requests the user info as 7. A 7
     * that has a nickname opens the main screen. A 7 without one retries once through the stored
     * refresh token as 8, and a later 7 without one opens the login screen. Any exception,
     * including bad JSON, is only logged.
     */
    private boolean wxRefreshTried = false;

    /**
     * Main-thread handler. Message 0 carries a ready JSONObject and opens the main screen only
     * when it has a nickname. Message 4 carries a string id and always opens it.
     */
    public Handler wxHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    JSONObject json = (JSONObject) msg.obj;
                    if (!json.has("nickname")) {
                        return;
                    }
                    try {
                        String nickname = json.getString("nickname");
                        goToMain(nickname);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (msg.what == 7) { //第二次 请求 关联微信user id
                    String result = msg.obj.toString();
                    JSONObject json = new JSONObject(result);
                    if (json.has("nickname")) {
                        //关联成功
                        String nickname = json.getString("nickname");
                        goToMain(nickname);
                    }
                    else {
                        //关联失败
                        //刷新token
                        String refreshToken = WxAuthHelper.getPref(SplashScreenActivity.this, "wx_refresh_token");

                        // With no stored refresh token and no retry yet, nothing further happens.
                        // wxRefreshTried is never reset, so one activity instance refreshes at
                        // most once.
                        if (wxRefreshTried) {
                            goToLogin();
                        }
                        else if(refreshToken != null && !"".equals(refreshToken)) {
                            wxRefreshTried = true;
                            String url = WxAuthHelper.buildRefreshUrl(refreshToken);
                            new DownloadJsonTask(wxHandler, 8).execute(url);
                        }
                    }
                }
                else if (msg.what == 8) { //取wx 服务器token
                    String result = msg.obj.toString();
                    JSONObject json = new JSONObject(result);
                    // A response missing any of the three fields ends the chain with no screen
                    // change. The tokens are saved before the user-info request, so a later failed
                    // 7 can refresh with this refresh_token.
                    if (!json.has("access_token") || !json.has("openid") || !json.has("refresh_token")) {
                        return;
                    }
                    String access_token = json.getString("access_token");
                    String openId = json.getString("openid");
                    String refreshToken = json.getString("refresh_token");

                    WxAuthHelper.saveWxTokens(SplashScreenActivity.this, access_token, refreshToken, openId);

                    String url = WxAuthHelper.buildUserInfoUrl(access_token, openId);
                    new DownloadJsonTask(wxHandler, 7).execute(url);
                }
                else if (msg.what == 4) {
                    String uid = msg.obj.toString();
                    goToMain(uid);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
}
