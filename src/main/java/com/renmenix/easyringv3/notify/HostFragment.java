/*
 * Shows the user's device list and keeps it in step with the server, the local database and live
 * peer-to-peer connections, turning connection callbacks into per-device state. The list is the
 * static hostDevices, shared with the adapter and with static helpers such as findHost and
 * sendCommand. onCreate fills it from the database, then loadHostList asks the server and
 * handleHostList merges the reply, starts connections, prunes stale devices and hands off to
 * syncPushStatus on a worker thread. HTTP replies reach mainHandler by request code, and device
 * replies reach onStatusChanged, onAvNotify and onAlarmChanged, the last forwarding to p2pHandler
 * by command id. A host's online value moves from 0 (disconnected) through 1 (connecting) to 2
 * (logged in) or 3 (wrong password), and preview and settings open only at 2.
 */
package com.renmenix.easyringv3.notify;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.renmenix.easyringv3.AddHostActivity;
import com.renmenix.easyringv3.HostSettingActivity;
import com.renmenix.easyringv3.IhomeCareApp;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.RealLive00Activity;
import com.renmenix.easyringv3.SplashScreenActivity;
import com.renmenix.easyringv3.activity.FirendListOfDeviceShareActivity;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.adapter.HostAdapter;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.data.common.Marker;
import com.renmenix.easyringv3.data.common.StringHolder;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.intface.NotifyListener;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import push.client.DeviceHub;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's item callbacks and the connection library's ActionListener and
 * NotifyListener, so one instance receives both list taps and device events; the constructor also
 * publishes each new fragment as the static instance.
 */
@SuppressLint("ValidFragment")
public class HostFragment  extends Fragment implements View.OnClickListener, ActionListener, HostAdapter.OnItemActionListener, NotifyListener {

    /**
     * Shared manager from DeviceConnectionManager.getInstance(), assigned in onCreate; every
     * connect, disconnect and command in this class goes through it, including the static
     * sendCommand, so it must be set before device events or commands arrive.
     */
    static public DeviceConnectionManager ipcamClient; //设备连接类
    /**
     * Device list shared by all instances, the adapter and the static lookups, with entries
     * matched by did. onCreate replaces this reference with the database rows, so any holder of
     * the old list goes stale, which is why onResume passes it to the adapter again.
     */
    public static ArrayList<HostDevBean> hostDevices = new ArrayList<>();
    /**
     * Target file for camera capture and crop output; openCamera and openGallery build their
     * output URIs from it, and cropImage only starts when it is non-null.
     */
    private File photoFile;
    /**
     * Width and height in pixels requested from the crop activity; with a 1:1 aspect the result is
     * a 140 by 140 square.
     */
    private int cropSize = 140;
    /**
     * When it is 1, onResume shows the add-success toast once and resets it to 0, so a later
     * resume stays silent.
     */
    public static int addSuccessFlag = 0;  //返回页面时判断标志位，是否显示添加成功

    /**
     * Builds the fragment with an empty argument bundle; the constructor it calls also makes this
     * new fragment the static instance used by sendCommand.
     */
    public static HostFragment newInstance() {
        HostFragment fragment = new HostFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Image URI given to the crop activity, taken from the camera file for request 10 or from the
     * gallery result for request 11.
     */
    private Uri cropUri = null;

    private RecyclerView hostList;
    public HostAdapter hostAdapter;
    private RelativeLayout topMenu;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView addIcon;
    private TextView addText;
    private View offsetView;

    private String tmpPath;
    private String cachedText ="";
    /**
     * Request code checked in onRequestPermissionsResult; takePhotoAction passes the literal 4, so
     * both must stay equal for a granted permission to continue into openCamera.
     */
    private final int permissionRequestCode = 4;

    /**
     * When non-null, cancelling a delete restores this button's icon to dev_list_delete.
     */
    private ImageButton lastDeleteButton = null;
    /**
     * Host whose delete request is in flight; confirmDelete sets it and mainHandler case 1 reads
     * it when the reply arrives, so the reply always acts on whichever host was confirmed most
     * recently.
     */
    private HostDevBean selectedHost = null;
    /**
     * One loading dialog shared by list loading, deletion and device replies; every path that
     * dismisses it also nulls it, so later paths test for null instead of dismissing twice.
     */
    private CountdownLoadingDialog loadingDialog = null;
    private int screenHeight = 0;
    /**
     * Set on the worker thread after a successful subscription check; while true, syncPushStatus
     * skips checkSubscribe and treats the check as passed. It is an instance field, so a newly
     * created fragment checks again.
     */
    boolean pushSynced = false;     //是否同步过推送
    private PtrClassicFrameLayout refreshLayout = null;
    /**
     * True only between onRefreshBegin and the list reply; refreshComplete is called just then, so
     * the plain loadHostList from onCreate does not end a gesture that never started.
     */
    private boolean refreshing = false;    //刷新中
    /**
     * Whether the list cannot scroll further up, updated in onScrolled and returned by
     * checkCanDoRefresh, so pull-to-refresh starts only at the top. It starts false, so no refresh
     * can begin until onScrolled has run once.
     */
    private boolean atTop = false;    //是否处于最上方

    //添加门铃
    private me.leefeng.promptlibrary.PromptButtonListener addHostAction = new  me.leefeng.promptlibrary.PromptButtonListener() {
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton popupAction) {
            // Request code 1 makes onActivityResult re-register the listener and reload the list
            // when the add screen returns RESULT_OK.
            Intent intent = new Intent(HostFragment.this.getActivity(), AddHostActivity.class);
            HostFragment.this.startActivityForResult(intent,1);
        }
    };

    private me.leefeng.promptlibrary.PromptButtonListener cancelAction = new me.leefeng.promptlibrary.PromptButtonListener() {
        // Does nothing on its own; choosing it performs no action in this fragment.
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton popupAction) {
        }
    };

    //拍照，没有摄像头权限时先申请
    private me.leefeng.promptlibrary.PromptButtonListener takePhotoAction = new me.leefeng.promptlibrary.PromptButtonListener() {
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton popupAction) {
            // Without CAMERA permission the request is made and capture waits; a grant reported
            // with code 4 in onRequestPermissionsResult calls openCamera.
            if (ContextCompat.checkSelfPermission(HostFragment.this.getActivity(), "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HostFragment.this.getActivity(), new String[]{"android.permission.CAMERA"}, 4);
                return;
            }
            openCamera();
        }
    };

    //从相册选择
    private me.leefeng.promptlibrary.PromptButtonListener pickPhotoAction = new me.leefeng.promptlibrary.PromptButtonListener() {
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton popupAction) {
            // The picked image returns as request code 11, whose URI onActivityResult sends to
            // cropImage.
            openGallery();
        }
    };

    /**
     * Wires the pull-to-refresh container: a refresh may start only while atTop is true, and
     * starting one sets refreshing and reloads from the server. The gesture is ended by
     * handleHostList, or by mainHandler case 2 when the reply is null.
     */
    private void setupRefresh(View view) {

        refreshLayout = view.findViewById(R.id.custom_view);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                refreshing = true;
                loadHostList();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {

                return atTop;
            }
        });
    }

    /**
     * Linear search of hostDevices by did; handleHostList uses it to choose between inserting a
     * new device and updating the existing bean. An empty list gives false.
     */
    private boolean hasHost(String Did){

        if(hostDevices.size() > 0){
            for (HostDevBean host: hostDevices) {
                if(host.did.equals(Did)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tells whether the server reply holds a device with this did, decrypting each entry's uid
     * before comparing; a null dvcId or a null or empty list gives false. handleHostList uses it
     * to find local hosts the server no longer returns.
     */
    private boolean containsUid(List<Map<String, String>> data, String dvcId){

        if (dvcId == null)
            return false;
        if(data != null && data.size() > 0){
            for (Map<String, String> item: data) {
                String uid = AesCipher.decrypt(item.get("uid"));
                if (dvcId.equals(uid))
                    return true;
            }
        }

        return false;
    }
    /**
     * Uninitializes the shared manager and then resets its instance; the static ipcamClient keeps
     * the old reference until onCreate calls getInstance again.
     */
    static public void stopP2p() {
        DeviceConnectionManager.getInstance().uninitialize();
        DeviceConnectionManager.getInstance().resetInstance();
    }

    /**
     * Calls releaseAll on the manager without resetting its instance, unlike stopP2p.
     */
    static public void releaseP2p() {
        DeviceConnectionManager.getInstance().releaseAll();
    }

    /**
     * Asks for confirmation and then sends the delete request; only the reply in mainHandler case
     * 1 removes the host locally, so a rejected request leaves the list, database and connection
     * untouched.
     */
    private void confirmDelete(HostDevBean host){

        MessageDialog dialog = new MessageDialog();

        dialog.show(getActivity(), getText(R.string.dialog_hint).toString(), getActivity().getString(R.string.host_delete_dev), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the tracked delete button's icon, if any, before closing.
                if(lastDeleteButton != null){
                    lastDeleteButton.setBackgroundResource(R.drawable.dev_list_delete);
                }

                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // This dialog stays up until mainHandler case 1 dismisses it at the start of reply
                // handling.
                loadingDialog = new CountdownLoadingDialog(HostFragment.this.getActivity(), HostFragment.this.getActivity().getString(R.string.dialog_deleteing), false);
                loadingDialog.show();

                Map<String, String> map = new HashMap<>();
                map.put("utoken", CommUtil.getStringPref(HostFragment.this.getActivity(), "token"));
                // Stored for the reply handler, which needs this host's local id and did after the
                // request completes.
                selectedHost = host;
                map.put("did", AesCipher.encrypt(selectedHost.did));
                // The share flag is sent as the text true or false and the share id as a decimal
                // string.
                map.put("isShareDevice", selectedHost.isShareDevice?"true":"false");
                map.put("shareDeviceId", Integer.toString(selectedHost.shareDeviceId));

                Map<String, String> map2 = new HashMap<>();
                map2.put("url", "http://api-host.example/device/delDev.html");

                // Code 1 routes the server reply to the delete branch of mainHandler.
                new HttpTask(mainHandler, 1).execute(map2, map);
            }
        });

    }
    //http 请求结果处理
    private Handler mainHandler = new Handler() {
        // Dispatches HTTP replies by the code given to HttpTask: 1 delete, 2 device list, 3
        // password update, 4 mapping delete, 5 camera report. The whole body sits in one try, so a
        // malformed reply is only logged and the rest of that branch is skipped.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {

                    case 1: {

                        // Dismissed before parsing so the dialog closes even when the reply is
                        // null or fails to parse.
                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        Object json = msg.obj;
                        if(json != null) {
                            String ret = json.toString();
                            Gson gson = new Gson();
                            GsonResultBean<String> httpRet = gson.fromJson(ret, new TypeToken<GsonResultBean<String>>(){}.getType());
                            String status = httpRet.getStatus();
                            // Status 0 means the server removed the device; the negative codes
                            // only show a toast and leave local data as it was.
                            if(httpRet.getStatus()!=null&& "0".equals(status)) {

                                // Local cleanup runs in order: database row, push subscription
                                // when the device's _switch flag is 1, connection, and finally the
                                // in-memory list on the UI thread.
                                DatabaseHelper.getInstance(HostFragment.this.getActivity()).deleteDevice(selectedHost.id);

                                if(InputValidator.getInt(HostFragment.this.getActivity(), selectedHost.did + "_switch") == 1){
                                    CommUtil.unsubscribeDevice(HostFragment.this.getActivity(),selectedHost.did);
                                }

                                // The session is ended and its manager entry dropped, so a later
                                // handleHostList run for a re-added device creates a fresh
                                // connection.
                                ipcamClient.disconnect(selectedHost.did);
                                ipcamClient.removeConnection(selectedHost.did);

                                HostFragment.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // remove finds the same object confirmDelete took from the
                                        // list; the did is copied first because it is still needed
                                        // for file and pref cleanup after removal.
                                        if(selectedHost != null) {
                                            String did = selectedHost.did;
                                            hostDevices.remove(selectedHost);
                                            hostAdapter.setData(hostDevices);
                                            hostAdapter.notifyDataSetChanged();
                                            // With no devices left, the add-device prompt is shown
                                            // again.
                                            if(hostDevices.size() == 0){
                                                topMenu.setVisibility(View.VISIBLE);
                                            }

                                            EventBus.getDefault().post(new Marker());    //通知主界面更新页面图标

                                            //删除抓图文件
                                            String full_folder = CommUtil.createImageDir(HostFragment.this.getContext(), did);
                                            // Both the device's snapshot folder and its cached
                                            // preview path are cleared, so a re-added device
                                            // starts without old images.
                                            if (full_folder != null) {
                                                CommUtil.deleteFolder(full_folder);
                                            }

                                            CommUtil.setStringPref(HostFragment.this.getContext(),did + "snapshot","");     //删除预览图文件

                                            ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getActivity().getString(R.string.door_removed_success));
                                        }
                                    }
                                });
                            } else if("-1".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.platform_error));
                            } else if ("-2".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.delete_device_failed));
                            } else if ("-3".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.not_login));
                            }
                        } else {
                            ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getActivity().getString(R.string.sys_err));
                        }

                        break;
                    }
                    case 2: {

                        if(loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        Object json = msg.obj;
                        // handleHostList ends any running refresh itself; only a null reply ends
                        // it here.
                        if(json != null) {
                            String ret = json.toString();
                            handleHostList(ret);
                        } else if (refreshLayout != null && refreshing) { refreshing = false; refreshLayout.refreshComplete(); }

                        break;
                    }

                    // Reply to the password update sent after a device accepted a newly entered
                    // password; status 0 only confirms with a toast, and -2 reports the password
                    // as invalid.
                    case 3:{

                        Object json = msg.obj;
                        if(json != null) {
                            String ret = json.toString();
                            Gson gson = new Gson();
                            GsonResultBean<String> httpRet = gson.fromJson(ret, new TypeToken<GsonResultBean<String>>(){}.getType());
                            String status = httpRet.getStatus();
                            if(httpRet != null && "0".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.host_setting_success));
                            } else if("-1".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.platform_error));
                            } else if ("-2".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.device_password_invalid));
                            } else if ("-3".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)) {
                                ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.not_login));
                            }
                        } else {
                            ToastUtil.show(HostFragment.this.getActivity(), HostFragment.this.getString(R.string.sys_err));
                        }
                        break;
                    }

                    // 004 is an octal literal equal to 4.
                    case 004:{
                        Object json = msg.obj;
                        if(json != null) {
                            try{
                                JSONObject jobj = new JSONObject(json.toString());

                                if(jobj.has("status")){
                                    String status = jobj.getString("status");
                                    if(status != null){
                                        // Both 0 and -2 remove the local mapping row whose id
                                        // comes back as mid; other status values are ignored
                                        // without a message.
                                        if("0".equals(status) || "-2".equals(status)){

                                            // mid must be a decimal integer string; a parse
                                            // failure lands in the catch and no row is deleted.
                                            String delMid = jobj.getString("mid");
                                            Log.i("aaaa", "del mid:"+delMid);

                                            //delete mapping sueecss, then record to sqlite
                                            if(DatabaseHelper.getInstance(HostFragment.this.getContext()).deleteMapping(Integer.parseInt(delMid)) > 0){
                                                Log.i("aaaa", "del_delMid:"+delMid+" ok");
                                            }
                                        }
                                    } else {
                                        ToastUtil.show(HostFragment.this.getContext(), HostFragment.this.getString(R.string.sys_err));
                                    }
                                } else {
                                    ToastUtil.show(HostFragment.this.getContext(), HostFragment.this.getString(R.string.http_request_failed));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    }

                    case 5:{
                        // The camera list report reply is only logged.
                        Log.i("aaaa", "object_report = "+msg.obj.toString());
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Returns the first host with this did, or null when none matches; null entries in the list
     * are skipped.
     */
    public static HostDevBean findHost(Context context, String did) {
        HostDevBean host = null;
        for (HostDevBean device : hostDevices) {
            if(device != null && (device.did.equals(did))){
                host = device;
                break;
            }
        }
        return host;
    }

    /**
     * Returns a new list of hosts whose dev_type is B1, leaving the shared list untouched; a null
     * dev_type never matches because the constant is the receiver of equals.
     */
    public static List<HostDevBean> getDoorbells()
    {
        List<HostDevBean> doorbells = new ArrayList<HostDevBean>();
        for (HostDevBean device : hostDevices) {
            if("B1".equals(device.dev_type)){
                doorbells.add(device);
            }
        }
        return doorbells;
    }

    //加载设备列表
    private void loadHostList(){
        // Asks the server for all of the user's devices with empty did and type filters; the reply
        // goes to mainHandler case 2 and on to handleHostList, which closes the loading dialog
        // shown here.
        Map<String, String> params = new HashMap<>();
        params.put("token", CommUtil.getStringPref(getActivity(),"token"));
        String dvcId = "";

        params.put("did", dvcId);
        params.put("type","");

        Map<String, String> rst = new HashMap<>();
        rst.put("url", "http://api-host.example/device/queryDevs.html");
        new HttpTask(mainHandler, 2).execute(rst, params);

        // The dialog is shown after the request starts; the reply cannot be handled before this
        // method returns because it is delivered through mainHandler on this same thread.
        loadingDialog = new CountdownLoadingDialog(getActivity(), getActivity().getString(R.string.dialog_loading), true);
        loadingDialog.show();
        Log.i("aaaa","getDevList");
    }
    /**
     * Maps the system locale to one of two values: a language ending in zh gives zh-Hans, anything
     * else gives en, so zh becomes zh-Hans and fr becomes en. syncPushStatus compares the result
     * with the stored applang pref to detect a language change.
     */
    private String languageCode(Context ctx){

        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        language = language.toLowerCase();
        language = language.endsWith("zh")?"zh-Hans":"en";

        return language;
    }

    /**
     * Opens the system notification settings for this app with request code 100, so
     * onActivityResult checks again on return. From Android O the package goes in
     * EXTRA_APP_PACKAGE; from Lollipop up to O the app_package and app_uid extras are used; below
     * Lollipop nothing is started.
     */
    private void openNotificationSettings(){

        int version = Build.VERSION.SDK_INT;

        if(version >= Build.VERSION_CODES.LOLLIPOP){
            Intent intent = new Intent();

            if (version >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, HostFragment.this.getContext().getPackageName());
            }
            if(version >= Build.VERSION_CODES.LOLLIPOP && version < Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", HostFragment.this.getContext().getPackageName());
                intent.putExtra("app_uid", HostFragment.this.getContext().getApplicationInfo().uid);
            }

            if(version < Build.VERSION_CODES.LOLLIPOP){
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package",HostFragment.this.getContext().getPackageName(),null));
            }
            startActivityForResult(intent,100);

        }
    }

    /**
     * Checks the notification app-op by reflection: reads the hidden OP_POST_NOTIFICATION constant
     * and calls checkOpNoThrow with this app's uid and package, returning true only for
     * MODE_ALLOWED. Any reflection failure falls through to true, so the app then assumes
     * notifications are on and shows no prompt.
     */
    private boolean notificationsEnabled(Context ctx){

        AppOpsManager manager = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);

        ApplicationInfo appInfo = ctx.getApplicationInfo();
        String pkg = ctx.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsManagerClass = null;

        try {
            appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsManagerClass.getMethod("checkOpNoThrow",int.class,int.class,String.class);
            Field fieldOpPostNotification = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            int value = (Integer)fieldOpPostNotification.get(Integer.class);
            return ((Integer)checkOpNoThrowMethod.invoke(manager,value,uid,pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Merges the server device list into local state. Status 0 adds unknown devices to the
     * database and list and starts their connections, refreshes known ones in place, and drops
     * local devices the server no longer returns; status -2 wipes every local device. Whatever the
     * status, it then ends a pending refresh, redraws the adapter and closes the loading dialog.
     */
    private void handleHostList(String json){

        Gson gson = new Gson();
        GsonResultBean<List<Map<String, String>>> httpRet = gson.fromJson(json, new TypeToken<GsonResultBean<List<Map<String, String>>>>(){}.getType());
        String status = httpRet.getStatus();
        if("0".equals(status)) {
            List<Map<String, String>> devices = httpRet.getData();

            if(devices != null && devices.size() > 0){

                for (Map<String, String> device : devices) {

                    // uid and pwd arrive encrypted and are decrypted here, while name and type are
                    // used as sent; the local id starts at 0 and is replaced by the database id
                    // for new devices.
                    HostDevBean host = new HostDevBean(0, AesCipher.decrypt(device.get("uid")), AesCipher.decrypt(device.get("pwd")),
                            device.get("name"),device.get("type"), Boolean.parseBoolean(device.get("isShareDevice")));

                    // shareDeviceId and id must be decimal integers; a missing or malformed value
                    // throws into mainHandler's catch, which abandons the rest of the merge,
                    // including the refresh end and dialog dismissal below.
                    host.shareDeviceId = Integer.parseInt(device.get("shareDeviceId"));
                    host.remoteid = Integer.parseInt(device.get("id"));

                    Log.i("aaaa","device remoteid :"+host.remoteid+"---did:"+host.did+"--name:"+host.name+"--type:"+host.dev_type+"---isShareDevice:"+host.isShareDevice );

                    //add host platform
                    host.setPlatForm("ppcs");

                    // The preview path is restored from the pref keyed by did plus snapshot, which
                    // the delete paths reset to an empty string.
                    host.path = CommUtil.getStringPref(getActivity(), host.did + "snapshot");

                    // New device: it is inserted into the database first so the returned row id
                    // can become host.id, which later deletes and updates rely on.
                    if(!hasHost(host.did)){

                        long id = DatabaseHelper.getInstance(HostFragment.this.getContext()).insertDevice(host.dev_type, host.name, host.pw, host.did, 0, String.valueOf(host.isShareDevice));
                        Log.i("aaaa","add dev into local db:"+id);
                        hostDevices.add(host);

                        // newpush marks the device for syncPushStatus, which subscribes a host
                        // that has no subscription only when this flag is set.
                        host.phonestroetime = CommUtil.getIntPref(getActivity(), host.did + "recordduration");
                        host.newpush = true;
                        host.id = (int)id;

                        // The data callback is set only when a connection object is returned;
                        // startWithPassword is called either way.
                        if(ipcamClient.getOrCreateConnection(host.did) != null){
                            ipcamClient.setDataCallback(host.did, this);
                        }

                        Log.i("aaaa","dev initP2PApi:"+host.did);

                        ipcamClient.startWithPassword(host.did, host.pw);
                    }
                    else {

                        // Known device: the existing bean is updated in place so the adapter and
                        // other holders keep the same object, and its name, password and share
                        // flag are written back to the database. Connection state, camera lists
                        // and the local id are kept.
                        HostDevBean old = HostFragment.findHost(HostFragment.this.getContext(), host.did);

                        if(old != null) {
                            old.name = host.name;
                            old.pw = host.pw;
                            old.isShareDevice = host.isShareDevice;
                            old.shareDeviceId = host.shareDeviceId;
                            old.remoteid = host.remoteid;
                            old.setPlatForm(host.getPlatForm());

                            DatabaseHelper.getInstance(HostFragment.this.getContext()).updateShareDevice(String.valueOf(host.isShareDevice), old.id);
                            DatabaseHelper.getInstance(HostFragment.this.getContext()).updateDeviceName(host.name, old.id);
                            DatabaseHelper.getInstance(HostFragment.this.getContext()).updateDevicePwd(host.pw, old.id);
                        }

                        // A connection is created only when the manager has none for this did, so
                        // repeated reloads do not restart live sessions.
                        if(ipcamClient.findConnection(host.did) ==null){
                            ipcamClient.getOrCreateConnection(host.did);
                            ipcamClient.setDataCallback(host.did, this);
                            ipcamClient.startWithPassword(host.did, host.pw);   //监听门铃
                        }
                    }
                }

                // Stale hosts are collected and removed after the loop, because removing from
                // hostDevices while iterating it would throw ConcurrentModificationException.
                List<HostDevBean> invalid = new ArrayList<>();
                for (HostDevBean host : hostDevices) {

                    // A host missing from the server reply is disconnected, its database row,
                    // snapshot folder and preview pref are cleared, and its push subscription is
                    // dropped when its _switch flag is 1.
                    if(!containsUid(devices, host.did)){
                        invalid.add(host);
                        //device is moved , server info should also be deleted
                        ipcamClient.disconnect(host.did);
                        DatabaseHelper.getInstance(HostFragment.this.getContext()).deleteDevice(host.id);

                        //removed shot path, then clear the reference
                        String full_folder = CommUtil.createImageDir(HostFragment.this.getContext(), host.did);
                        if( full_folder != null ) {
                            CommUtil.deleteFolder( full_folder );
                        }

                        CommUtil.setStringPref(HostFragment.this.getContext(),host.did + "snapshot","");     //删除预览图文件

                        if(InputValidator.getInt(this.getActivity(), host.did + "_switch") == 1){
                            CommUtil.unsubscribeDevice(this.getContext(),host.did);
                        }
                    }
                }

                if(invalid.size() > 0){
                    hostDevices.removeAll(invalid);
                }

                EventBus.getDefault().post(new Marker());    //通知主界面更新页面图标

            } else {
                // An empty list under status 0 only shows a toast; local devices are kept, unlike
                // the -2 case.
                ToastUtil.show(getActivity(), getActivity().getString(R.string.host_no_dev));
            }

            // The mapping_ok pref is cleared and push sync runs after every status 0 reply,
            // whether or not it listed devices.
            InputValidator.putString(getContext(),"mapping_ok", "");
            // The argument is only logged by syncPushStatus.
            syncPushStatus(1);

        } else if("-1".equals(status)) {
            ToastUtil.show(getActivity(), getString(R.string.platform_error));
        } else if ("-2".equals(status)) {

            // Status -2: each local host is unsubscribed when flagged, disconnected and has its
            // images cleared, then the database and the list are emptied in one step each.
            if(hostDevices.size() > 0){
                for (final HostDevBean host : hostDevices) {
                    if(InputValidator.getInt(getActivity(), host.did + "_switch")== 1){
                        CommUtil.unsubscribeDevice(this.getContext(),host.did);
                    }
                    ipcamClient.disconnect(host.did);

                    String full_folder = CommUtil.createImageDir(HostFragment.this.getContext(), host.did);
                    if(full_folder != null ) {
                        CommUtil.deleteFolder( full_folder );
                    }

                    CommUtil.setStringPref(HostFragment.this.getContext(),host.did + "snapshot","");     //删除预览图文件
                }
                DatabaseHelper.getInstance(HostFragment.this.getContext()).deleteAllDevices();
                hostDevices.clear();
            }

            ToastUtil.show(getActivity(), getString(R.string.device_list_is_empty));
            topMenu.setVisibility(View.VISIBLE);
        } else if ("-3".equals(status)) {
            ToastUtil.show(getActivity(), getString(R.string.the_token_overdue_invalid));
        } else if ("-4".equals(status)) {
            ToastUtil.show(getActivity(), getString(R.string.not_login));
        }

        // Runs for every status, so a non-empty list always hides the add-device prompt.
        if(hostDevices.size() > 0) {
            topMenu.setVisibility(View.GONE);
        }

        // Only a refresh started by the pull gesture is ended here.
        if (refreshLayout != null && refreshing){
            refreshing = false;
            refreshLayout.refreshComplete();
        }

        if (hostAdapter != null) {
            hostAdapter.notifyDataSetChanged();
        }

        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    /**
     * Reports a device's sub-camera list as a JSON object mapping each channel number to its
     * value, both as strings; channels 0 and 1 with values 7 and 9 give {"0":"7","1":"9"}, and a
     * repeated channel keeps its last value. Nothing is sent for a null or empty list, and the
     * reply is only logged by mainHandler case 5.
     */
    private void reportCameraList(String did,final List<ToastUtil.CamInfo> cams){
        JsonObject jsonObj = new JsonObject();

        if(cams != null && cams.size() > 0){

            for (ToastUtil.CamInfo cam: cams) {
                jsonObj.addProperty(String.valueOf(cam.channel), String.valueOf(cam.value));
            }

            Map<String, String> map = new HashMap<>();
            map.put("token", CommUtil.getStringPref(HostFragment.this.getActivity(), "token"));
            map.put("did", AesCipher.encrypt(did));
            map.put("data", jsonObj.toString());

            Log.i("aaaa","data = "+map.get("data"));
            Map<String, String> map2 = new HashMap<>();
            map2.put("url", "http://report-host.example/devicechild/report.html");
            new HttpTask(mainHandler, 5).execute(map2, map);
        }
    }

    /**
     * Static entry for other screens to send a packet to a device through the most recently
     * constructed fragment. It sends only when the host is logged in (online 2) on the ppcs
     * platform, wrapping the message bytes with PacketBuilder together with the device's _na and
     * _nb prefs; unknown dids and other states are dropped silently.
     */
    public static void sendCommand(String msg,String ipcdid){
        final HostDevBean host = HostFragment.findHost(instance.getContext(), ipcdid);
        if(host == null) return;

        if(host.online == 2 && host.getPlatForm().equals("ppcs")){
            String na = InputValidator.getString(instance.getActivity(), ipcdid + "_na", "");
            String nb = InputValidator.getString(instance.getActivity(), ipcdid + "_nb", "");
            byte[] data = ToastUtil.PacketBuilder.build(msg.getBytes(),na.getBytes(),nb.getBytes());
            CameraCommand command = new CameraCommand(host.did, 0, 1310,data);

            ipcamClient.sendCommand(command);
        }
    }

    /**
     * Set by every constructor call, so it refers to the newest fragment; sendCommand depends on
     * it and on that fragment still having an activity for its pref lookups.
     */
    public static HostFragment instance;
    public  HostFragment() {
        instance = this;
    }

    /**
     * Gets the connection manager, loads the stored devices and immediately asks the server for
     * the current list; without a manager it stops before touching the list. It then checks
     * whether notifications are allowed and offers to open the settings when they are not.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenHeight = getResources().getDisplayMetrics().heightPixels;


        ipcamClient = DeviceConnectionManager.getInstance();

        if(ipcamClient == null){
            ToastUtil.show(getActivity(), getString(R.string.init_fail));
            return;
        }

        // Replaces the static list with a new list read from the database; the adapter built later
        // in onCreateView picks up this new reference.
        hostDevices = DatabaseHelper.getInstance(this.getContext()).queryDevices(0);//从本地数据库读取设备列表
        Log.i("aaaa","HostFragment.mHostDatas size:"+hostDevices.size());

        // The loading dialog appears at once and closes when the list reply is handled.
        loadHostList();

        int version = Build.VERSION.SDK_INT;

        // Below Android N the reflection check is used, and only from KitKat on, so older versions
        // never see the prompt; from N NotificationManagerCompat answers directly.
        if(version < Build.VERSION_CODES.N){
            if(version >= Build.VERSION_CODES.KITKAT){
                if(!notificationsEnabled(getContext())){
                    MessageDialog dialog = new MessageDialog();
                    dialog.show(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            // Settings are opened with code 100, so onActivityResult asks again if
                            // notifications are still off.
                            openNotificationSettings();

                        }
                    });

                }
            }
        } else if (version >= Build.VERSION_CODES.N) {
            if(!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()){


                MessageDialog dialog = new MessageDialog();
                dialog.show(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        openNotificationSettings();

                    }
                });

            }
        }
    }

    /**
     * Routes returns from the screens this fragment opens: 1 add device, 10 camera, 11 gallery, 12
     * crop, 100 notification settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The fragment becomes the manager's listener again before reloading, so status
                // events for the newly added device reach onStatusChanged.
                ipcamClient.setListener(this);
                loadHostList();
            }
        } else if (requestCode == 10) {

            if (photoFile != null) {
                    // The camera wrote into photoFile, so its FileProvider URI is cropped; the
                    // authority string must match the app's provider declaration.
                    cropUri = FileProvider.getUriForFile(this.getActivity(),
                            "com.renmenix.easyringv3.fileprovider", photoFile);

                    cropImage( cropUri );

            }
        } else if (requestCode == 11) {
            // The gallery URI is cropped only when the picker returned data.
            if(data != null && data.getData() != null) {
                cropUri = data.getData();
                cropImage( cropUri );
            }
        } else if( requestCode == 12) {
            if( photoFile != null ) {

                // The crop output is keyed by the 17 characters after the last slash of its path:
                // a path ending /ABCDEFGHIJKLMNOPQ.jpg gives ABCDEFGHIJKLMNOPQ, stored under
                // ABCDEFGHIJKLMNOPQ_fullimage and passed to refreshItem. A file name shorter than
                // 17 characters throws StringIndexOutOfBoundsException.
                String filePath = photoFile.getAbsolutePath();
                String strName = filePath.substring( filePath.lastIndexOf("/")+1, filePath.lastIndexOf("/")+1+17);

                Log.i("tank_img", "filepath:"+filePath+"--name:"+strName);
                CommUtil.setStringPref(getActivity(), strName+"_fullimage", filePath);
                if(hostAdapter != null){
                    hostAdapter.refreshItem(strName);
                }

            }
        }else if (requestCode == 100) {

            //从通知设置页返回
            int version = Build.VERSION.SDK_INT;
            if(version < Build.VERSION_CODES.N){
                if(version >= Build.VERSION_CODES.KITKAT){
                    if(!notificationsEnabled(getContext())){
                        MessageDialog dialog = new MessageDialog();
                        dialog.show(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.dismiss();
                                openNotificationSettings();

                            }
                        });
                    }
                }
            } else if (version >= Build.VERSION_CODES.N) {
                if(!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()){


                    MessageDialog dialog = new MessageDialog();
                    dialog.show(getContext(), getText(R.string.dialog_hint).toString(), getText(R.string.notification_check).toString(), getText(R.string.cancel).toString(), getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                            openNotificationSettings();

                        }
                    });

                }
            }
        }
    }

    /**
     * Reconciles the push service's subscriptions with hostDevices on a new thread, doing nothing
     * unless there is at least one host and DeviceHub.channelId is non-empty. synchronized covers
     * only starting the thread, not the work inside it, and con_status is only logged.
     */
    public synchronized void syncPushStatus(int con_status){
        Log.i("aaaa", "syncpushstatus flag:"+con_status);
        if(hostDevices.size() > 0){
            if(DeviceHub.channelId != null){
                if(DeviceHub.channelId.length() > 0){
                    String lang = languageCode(getContext());
                    String app_lang = CommUtil.getStringPref(getContext(),"applang");
                    // applang is seeded with the current language only when empty, so a later
                    // mismatch inside the thread means the language changed since the last sync.
                    if(app_lang.length() == 0){
                        CommUtil.setStringPref(getContext(),"applang", lang);
                    }

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int ret = 0;

                            // After one successful check on this fragment, later calls skip the
                            // network check and go straight to reconciling.
                            if(pushSynced){
                                Log.i("aaaa", "此次打开app已经同步，无需同步推送");
                                ret = 1;
                            } else {
                                ret = DeviceHub.getInstance().checkSubscribe();
                            }

                            Log.i("aaaa", "checkSubscrib ret:"+ret);

                            // ret 1 leads to a full reconcile against DeviceHub.subscriptions;
                            // -113 only subscribes newpush hosts; any other value changes nothing.
                            if(ret == 1) {
                                pushSynced = true;
                                for (HostDevBean netdevitem : hostDevices) {

                                    //获取报警服务器地址
                                    if(HostFragment.this.getContext() != null){
                                        String server_info = CommUtil.getStringPref(HostFragment.this.getContext(), netdevitem.did + "serverinfo");
                                        // With no cached server info it is requested; with a
                                        // cached time older than 86400 seconds (one day) it is
                                        // requested again; otherwise the cache is uploaded. For
                                        // example a time of 1000000 seen at 1090000 is 90000
                                        // seconds old, so it is requested.
                                        int upload_server_time = InputValidator.getInt(HostFragment.this.getContext(), netdevitem.did + "serverinfotime");
                                        if(server_info.length() == 0){
                                            //没有配置，需要让设备球获取
                                            DeviceHub.getInstance().requestServerInfo(netdevitem.did);
                                        } else if((System.currentTimeMillis()/1000 - upload_server_time) > 24*60*60) {
                                            //一天提交一次
                                            DeviceHub.getInstance().requestServerInfo(netdevitem.did);
                                        } else {
                                            //设备本地缓存没提交，上传到设备球
                                            DeviceHub.getInstance().uploadServerInfo(netdevitem.did, server_info);
                                        }
                                    }

                                    // A host counts as subscribed when any entry's text contains
                                    // its did, which also sets its _switch flag to 1; the delete
                                    // paths check that flag before unsubscribing.
                                    boolean exist = false;
                                    for (int j=0; j<DeviceHub.getInstance().subscriptions.length();j++){
                                        try {
                                            String item = DeviceHub.getInstance().subscriptions.get(j).toString();
                                            Log.i("aaaa", "json did:"+item);
                                            if(item.contains(netdevitem.did)){
                                                exist = true;
                                                InputValidator.putInt(HostFragment.this.getContext(), netdevitem.did + "_switch", 1);
                                                break;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // An unsubscribed host is subscribed only when marked newpush;
                                    // otherwise the host is subscribed again only when the stored
                                    // applang differs from the current language.
                                    if(!exist && netdevitem.newpush){
                                        int subscr = DeviceHub.getInstance().enableSubscribe(true, netdevitem.did, "easyringJS", 10001);
                                        Log.i("aaaa","enableSubscrib new did:"+netdevitem.did+"--ret:"+subscr);
                                        if(subscr == 1){
                                            InputValidator.putInt(HostFragment.this.getContext(), netdevitem.did + "_switch", 1);
                                        }
                                    } else {
                                        String local_lang = CommUtil.getStringPref(HostFragment.this.getContext(),"applang");
                                        String next_lang = languageCode(HostFragment.this.getContext());
                                        if(!local_lang.equals(next_lang)){
                                            int subscr = DeviceHub.getInstance().enableSubscribe(true, netdevitem.did, "easyringJS", 10001);
                                            Log.i("aaaa","enableSubscrib update lang did:"+netdevitem.did+"--lang:"+next_lang+"--ret:"+subscr);
                                        }
                                    }
                                }

                                // The current language is stored after the loop, so the next sync
                                // compares against it.
                                CommUtil.setStringPref(HostFragment.this.getContext(),"applang", languageCode(HostFragment.this.getContext()));

                                //delete
                                if (DeviceHub.getInstance().subscriptions.length() > hostDevices.size()){

                                    // Cleanup runs only when there are more subscriptions than
                                    // hosts. Each entry matching no host is marked in deleted, has
                                    // its server info refreshed or uploaded by the same rule as
                                    // above, is unsubscribed, and has its _switch, serverinfo and
                                    // serverinfotime prefs cleared; removal from the array happens
                                    // afterwards.
                                    boolean[] deleted = new boolean[DeviceHub.getInstance().subscriptions.length()];
                                    boolean hasDeleted = false;

                                    for(int i=0; i<DeviceHub.getInstance().subscriptions.length();i++){

                                        String item = "";

                                        try {
                                            item = DeviceHub.getInstance().subscriptions.get(i).toString();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            continue;
                                        }

                                        boolean exist = false;

                                        for (HostDevBean netdevitem: hostDevices) {
                                            if(item.contains(netdevitem.did)){
                                                exist = true;
                                                break;
                                            }
                                        }

                                        if(!exist) {
                                            // The device id of an entry is taken as characters 8
                                            // to 24 of its text, substring(8, 25), 17 characters
                                            // long, so entries must be at least 25 characters.
                                            Log.i("aaaa", item.substring(8, 25));
                                            String server_info = CommUtil.getStringPref(HostFragment.this.getContext(), item.substring(8, 25) + "serverinfo");
                                            int upload_server_time = InputValidator.getInt(HostFragment.this.getContext(), item.substring(8, 25) + "serverinfotime");
                                            if(server_info.length() == 0){
                                                //没有配置，需要让设备球获取
                                                DeviceHub.getInstance().requestServerInfo(item.substring(8, 25));
                                            } else if((System.currentTimeMillis()/1000 - upload_server_time) > 24*60*60) {
                                                //一天提交一次
                                                DeviceHub.getInstance().requestServerInfo(item.substring(8, 25));
                                            } else {
                                                //设备本地缓存没提交，上传到设备球
                                                DeviceHub.getInstance().uploadServerInfo(item.substring(8, 25), server_info);
                                            }

                                            int del = DeviceHub.getInstance().enableSubscribe(false, item.substring(8, 25), "easyringJS",10001);
                                            Log.i("aaaa", "enableSubscrib del did:"+item.substring(8, 25)+"--ret:"+del);
                                            InputValidator.remove(HostFragment.this.getContext(), item.substring(8, 25)+"_switch");

                                            CommUtil.setStringPref(HostFragment.this.getContext(),item.substring(8, 25) + "serverinfo","");
                                            InputValidator.remove(HostFragment.this.getContext(),item.substring(8, 25) + "serverinfotime");

                                            deleted[i] = true;
                                            hasDeleted = true;
                                        }
                                    }

                                    // For deleted = [false, true, true], index 2 is removed before
                                    // index 1, leaving only entry 0.
                                    if(hasDeleted){

                                        //从后往前删除，避免下标错位
                                        for (int k=deleted.length-1; k>=0; k--){
                                            if(deleted[k]){

                                                try {
                                                    Log.i("aaaa","del sub did:"+DeviceHub.getInstance().subscriptions.get(k).toString());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                DeviceHub.getInstance().subscriptions.remove(k);
                                            }
                                        }
                                    }
                                }

                            } else if (ret == -113) {
                                // Every newpush host is subscribed and flagged on success;
                                // existing subscriptions are not consulted on this path.
                                for (HostDevBean netdevitem: hostDevices) {
                                    if(netdevitem.newpush){
                                        int subscr = DeviceHub.getInstance().enableSubscribe(true, netdevitem.did, "easyringJS", 10001);
                                        Log.i("aaaa","enableSubscrib all add did:"+netdevitem.did+"--ret:"+subscr);
                                        if(subscr == 1){
                                            InputValidator.putInt(HostFragment.this.getContext(), netdevitem.did + "_switch", 1);
                                        }
                                    }
                                }
                            }
                        }
                    }).start();

                }
            }
        }
    }

    /**
     * Starts the system crop activity for uri with a square 140 pixel JPEG output written back to
     * the same uri, granting the crop app read and write access; the result returns as request
     * code 12. Nothing happens when photoFile is null.
     */
    public void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        if( photoFile != null ) {
            intent.putExtra("output", uri);

            intent.putExtra("outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("crop", true);

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", cropSize);
            intent.putExtra("outputY", cropSize);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("return-data", true);

                startActivityForResult(intent, 12);

        }
    }

    /**
     * Gates actions on a host's connection state: 2 returns true; 0 and 1 show a toast and return
     * false; 3 asks for the correct password and returns false at once, the retry running in the
     * dialog's callback. Any other value returns false silently.
     */
    public boolean checkOnline(final Context context, final HostDevBean host) {
        switch (host.online) {
            case 0:
                ToastUtil.show(context, context.getString(R.string.connstus_disconnect));
                break;

            case 1:
                ToastUtil.show(context, context.getString(R.string.connstus_connecting));
                break;

            case 2:
                return true;

            case 3:
            {
                final InputDialog dialog = new InputDialog();

                dialog.showInputDialog(context,getActivity().getString(R.string.host_input_correct_pwd), getActivity().getString(R.string.cancel), getActivity().getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Cancel hides the soft keyboard before closing, since the input
                                // dialog raised it.
                                InputMethodManager ipm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                ipm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // An empty password keeps the dialog open and shows a toast.
                                if(dialog.getInputText().length() == 0) {
                                    ToastUtil.show(getContext(), getString(R.string.login_pwd_empt));
                                    return;
                                }
                                InputMethodManager ipm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                ipm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                dialog.dismiss();
                                // The host shows as connecting before the retry; the new password
                                // is kept in memory only and reaches the server after a successful
                                // login through the iswrongpwd flag.
                                host.online = 1;
                                hostAdapter.refreshItem(host.did);
                                host.pw = dialog.getInputText();

                                // A ppcs device of type 1 gets a login command over the existing
                                // session, answered in p2pHandler case 16 (the same id as 0x10 in
                                // onStatusChanged); any other device reconnects from scratch with
                                // the new password.
                                if("ppcs".equals(host.getPlatForm()) && ipcamClient.getDeviceType(host.did) == 1){
                                    byte[] data = ToastUtil.PasswordEncoder.encode(host.pw.getBytes());
                                    CameraCommand command = new CameraCommand(host.did, 0, 16,data);
                                    ipcamClient.sendCommand(command);
                                } else {
                                    ipcamClient.disconnect(host.did);
                                    ipcamClient.startWithPassword(host.did, host.pw);
                                }
                            }
                        });
            }
            return false;

            default:
                break;
        }

        return false;
    }

    //删除操作
    @Override
    public void onDeleteClick(final int position) {

        // position indexes hostDevices directly, so the adapter must show the list in the same
        // order.
        confirmDelete(hostDevices.get(position));
    }

    //仅上线才可进入预览页面
    @Override
    public void onPreviewClick(final int position) {

        // Preview needs a logged-in host with at least one entry in its stCamList; otherwise a
        // hint dialog is shown instead.
        if(!checkOnline(HostFragment.this.getActivity(), hostDevices.get(position))) return;

        if(hostDevices.get(position).getstCamList().size() == 0){

            final HintDialog dialog = HintDialog.getInstance();

            dialog.show(getContext(), this.getText(R.string.dialog_hint).toString(),
                    this.getText(R.string.host_no_doorbell).toString(),
                    this.getText(R.string.recode_setting_off).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
            return;
        }

        // No new live screen is started while RealLiveInstances is 1; otherwise it receives the
        // did as _did and the name as hostName.
        if(RealLive00Activity.RealLiveInstances != 1){
            Intent intent = new Intent(getActivity(), RealLive00Activity.class);

            Bundle bundle = new Bundle();
            bundle.putString("_did", hostDevices.get(position).did );
            bundle.putString("hostName", hostDevices.get(position).name);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    //设备分享
    @Override
    public void onShareClick(final int position) {
        //共享来的设备只提示，自己的设备进入分享好友列表
        if(hostDevices.get(position).isShareDevice){
            // Shared-in devices only get a notice; owned devices open the share screen with the
            // did and the server id remoteid.
            final HintDialog dialog = HintDialog.getInstance();

            dialog.show(getActivity(), this.getText(R.string.dialog_hint).toString(),
                    this.getText(R.string.share_device_notice).toString(),
                    this.getText(R.string.host_setting_close).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
        }else{
            Intent intent = new Intent(getActivity(), FirendListOfDeviceShareActivity.class);
            intent.putExtra("did", hostDevices.get(position).did);
            intent.putExtra("deviceId",hostDevices.get(position).remoteid);
            startActivity(intent);
        }
    }

    //跳转到设置
    @Override
    public void onSettingClick(int position) {

        // Settings open only for a logged-in host, passing its name, did and dev_type.
        if(checkOnline(getActivity(), hostDevices.get(position))) {
            Intent intent = new Intent(getActivity(), HostSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("hostName", hostDevices.get(position).name);
            bundle.putString("_did",hostDevices.get(position).did);
            bundle.putString("dev_type",hostDevices.get(position).dev_type);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Launches image capture into photoFile, with a file URI up to API 24 and a FileProvider
     * content URI above it, plus read and write grants; the result returns as request code 10,
     * which sends the file to cropImage. photoFile must be set before this is called.
     */
    public void openCamera() {

        tmpPath = photoFile.getPath() + ".tmp";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        int version = Build.VERSION.SDK_INT;

        if (version <= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
        } else {
            Uri uri;
            uri = FileProvider.getUriForFile(this.getActivity(),
                    "com.renmenix.easyringv3.fileprovider", photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 10);

    }

    /**
     * Opens the image picker; the chosen image's URI returns as request code 11. The output extra
     * is built inside a try, so a failure there is only logged and the picker still opens.
     */
    public void openGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");

        int version = Build.VERSION.SDK_INT;

        try {
            if (version <= 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(photoFile));
            } else {
                Uri uri;
                uri = FileProvider.getUriForFile(this.getContext(),
                        "com.renmenix.easyringv3.fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult( intent, 11);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The add icon and its label both open the add-device screen with request code 1.
        if (id == R.id.iv_icon_add_dev || id == R.id.tv_add_dev) {
            Intent intent = new Intent(getActivity(), AddHostActivity.class);
            startActivityForResult(intent,1);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // A grant continues straight into openCamera; a denial only shows a toast.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.show(getActivity(), "您拒绝了应用请求摄像头的权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the list UI: toolbar with the add menu, adapter over the static hostDevices, scroll
     * tracking for pull-to-refresh, and the add-device prompt. EventBus registration here pairs
     * with the unregister in onDestroyView, so a recreated view registers again without
     * duplicates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_host, container, false);

        offsetView = view.findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(),0,offsetView);

        EventBus.getDefault().register(this);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.main_add);

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Only the add item starts the add screen; every menu click is reported as
                // handled.
                if(item.getItemId() == R.id.action_add_host){
                    //添加门铃菜单
                    if(item.getItemId() == R.id.action_add_host) {
                        //添加门铃Item响应事件
                        Intent intent = new Intent(getActivity(), AddHostActivity.class);
                        startActivityForResult(intent,1);
                    }
                }
                return true;
            }
        });

        titleView = ((TextView) view.findViewById(R.id.tv_title));
        titleView.setText(R.string.host_doorbell);

        // The adapter gets the current static list; onResume binds it again in case the reference
        // changed.
        hostAdapter = new HostAdapter(getActivity(), hostDevices);

        hostList = (RecyclerView) view.findViewById(R.id.rv_host);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        //设置布局管理器
        hostList.setLayoutManager(layoutManager);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //设置adapter
        hostList.setAdapter(hostAdapter);

        // Item animations are off, so refreshItem and notifyDataSetChanged redraw rows without
        // animating them.
        hostList.setItemAnimator(null);

        // 记录列表是否滚动到顶部，用于判断能否下拉刷新
        hostList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.i("aaaa","--------------------------------------");
                // canScrollVertically(-1) false means the list is at its top, which is what
                // enables pull-to-refresh; the downward check is only logged.
                if (hostList.canScrollVertically(1)) {
                    Log.i("aaaa","direction 1: true");
                } else {
                    Log.i("aaaa","direction 1: "+"false");
                }
                if (hostList.canScrollVertically(-1)) {
                    Log.i("aaaa","direction -1: true");
                    atTop = false;
                } else {
                    Log.i("aaaa","direction -1: "+"false");
                    atTop = true;
                }
            }
        });

        hostAdapter.setOnItemActionListener(this);

        addIcon = (ImageView) view.findViewById(R.id.iv_icon_add_dev);
        addText = (TextView) view.findViewById(R.id.tv_add_dev);
        topMenu = (RelativeLayout) view.findViewById(R.id.rl_top_menu);

        addIcon.setOnClickListener(this);
        addText.setOnClickListener(this);

        setupRefresh(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onResume() {
        // Makes this fragment the manager's listener and passes it the application context, shows
        // the one-time add-success toast, and re-binds the adapter to hostDevices; with
        // ipcamClient null it only shows an error.
        super.onResume();

        if(ipcamClient == null){
            ToastUtil.show(getActivity(), getString(R.string.init_fail));
            return;
        }

        ipcamClient.setListener(this);
        ipcamClient.setContext(getActivity().getApplicationContext());

        if(addSuccessFlag == 1){
            ToastUtil.show(getActivity(), getString(R.string.add_success));
            addSuccessFlag = 0;
        }
        hostAdapter.setData(hostDevices);
        Log.i("aaaa", "setRequestedOrientation");
        // The add-device prompt is visible exactly when the list is empty.
        if(hostDevices.size() == 0){
            topMenu.setVisibility(View.VISIBLE);
        } else {
            topMenu.setVisibility(View.GONE);
        }
        hostAdapter.notifyDataSetChanged();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The check avoids unregistering twice if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only when the fragment has no activity and the app has a reconnect pending is the splash
        // screen started with CLEAR_TOP.
        if(this.getActivity() == null ) {
            if(IhomeCareApp.getInstance().reconnectPending) {
                Intent serviceIntent = new Intent(this.getContext(), SplashScreenActivity.class);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(serviceIntent);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancels any toast shown through ToastUtil when the fragment stops.
        ToastUtil.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Resets every host's flg_show_menu to 0 when the fragment pauses.
        if (hostDevices.size() > 0) {
            for (HostDevBean item :hostDevices) {
                item.flg_show_menu = 0;
            }
        }
    }

    /**
     * EventBus delivers StringHolder posts on the main thread, and the held string is passed to
     * refreshItem to redraw the matching row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(final StringHolder holder) {
        Log.i("aaaa", "go back refresh dev list snapshot");
        if (hostAdapter != null) {
            hostAdapter.refreshItem(holder.getValue());
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {

    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {


    }

    /**
     * Maps connection status callbacks to each host's online value on the UI thread: 0
     * disconnected and closes the loading dialog, 1 connecting, 3 wrong password with iswrongpwd
     * set. Status 2 on the other platform marks the host online directly; on any other platform it
     * stays at 1 and a login command is sent, and only p2pHandler case 16 moves it to 2.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {

        if(actionData != null){
            final String did = actionData.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            Activity activity = getActivity();
            // A callback arriving after the fragment lost its activity is dropped.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Hosts not in the list are ignored, since there is no bean to update.
                    HostDevBean update = HostFragment.findHost(HostFragment.this.getContext(), did);
                    if(update == null) return;

                    switch (actionData.status){

                        case 0:
                        {
                            if(loadingDialog != null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            update.online = 0;
                        }
                        break;

                        case 1:
                        {
                            update.online = 1;
                        }
                        break;

                        case  2:
                        {
                            if("other".equals(update.getPlatForm())){
                                update.online = 2;

                                // A password accepted after a wrong-password state is saved to the
                                // server with code 3, then the flag is cleared so it is sent only
                                // once.
                                if(update.iswrongpwd){
                                    Map<String, String> map = new HashMap<>();
                                    map.put("utoken", CommUtil.getStringPref(HostFragment.this.getActivity(),"token"));
                                    map.put("did", AesCipher.encrypt(update.did));
                                    map.put("pwd", AesCipher.encrypt(update.pw));
                                    Map<String, String> map2 = new HashMap<>();
                                    map2.put("url", "http://api-host.example/device/editDevPwd.html");
                                    new HttpTask(mainHandler, 3).execute(map2, map);

                                    update.iswrongpwd = false;
                                }
                            } else {
                                update.online = 1;

                                // 连接成功 发送IOCTRL_DEV_LOGIN 消息
                                String viewPwd = update.pw;
                                Log.i("aaaa","IOCTRL_DEV_LOGIN dev:"+did);
                                // The login payload carries two flag bytes: 0 for a shared device
                                // or 1 for an owned one, and 0 when DateUtil reports en or 1
                                // otherwise.
                                byte[] data = ToastUtil.PasswordEncoder.encodeWithFlags(viewPwd.getBytes(), (byte)(update.isShareDevice ? 0 : 1),(byte)( DateUtil.getLanguageCode(HostFragment.this.getContext()).equals("en") ? 0 : 1));
                                CameraCommand command = new CameraCommand(did, 0, 0x10,data);

                                ipcamClient.sendCommand(command);
                            }
                        }
                        break;

                        case 3:
                        {
                            update.online = 3;
                            update.iswrongpwd = true;
                        }
                        break;

                        default:
                            break;
                    }

                    // Every known host is redrawn after its status changes, including unrecognized
                    // status values.
                    hostAdapter.refreshItem(update.did);

                }
            });
        }
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    /**
     * Handles device notifications: evt 0 opens the live view for a push on a known channel, evt 2
     * replaces the host's stCamList from the payload, other events are ignored. It does not switch
     * threads, so these steps run on whichever thread the library calls from.
     */
    @Override
    public void onAvNotify(final String did, int evt, int channel, final byte[] data) {

        Log.i("aaaa","notify did:"+did+"--action:"+evt+"--channel:"+channel);

        switch (evt){

            case 0:     //push data
            {
                // A push opens the live view only when none is open and the app has at least one
                // counted activity; channel must index an existing stCamList entry.
                if(RealLive00Activity.RealLiveInstances != 1){      //仅在不是视频时才跳转

                    if(IhomeCareApp.getInstance().activityCount == 0)return;

                    HostDevBean pushHost = HostFragment.findHost(HostFragment.this.getContext(), did);

                    if(pushHost != null && channel >= 0 && channel < pushHost.getstCamList().size()){


                        Intent intent = new Intent(getActivity(), RealLive00Activity.class);
                        intent.putExtra("did", did);

                        // The channel's name bytes become the devName extra, and dsIndex carries
                        // the channel index.
                        byte[] channelname = pushHost.getstCamList().get(channel).name;
                        intent.putExtra("devName", ToastUtil.readName(channelname));
                        intent.putExtra("pushflag", true);
                        intent.putExtra("dsIndex", channel);

                        this.startActivity(intent);
                    }
                }

            }
            break;

            case 1:
                break;

            case 2:     //更新摄像头列表
            {

                HostDevBean request = HostFragment.findHost(HostFragment.this.getContext(), did);
                if(request != null){

                    // Layout read here: a camera count as an int at byte 8 and records of
                    // CamInfo.getSize() bytes from byte 12. The count is capped by what fits, so a
                    // count of 5 with room for 3 records reads 3; payloads under 12 bytes are
                    // ignored.
                    if (data == null || data.length < 12) break;

                    int size = ToastUtil.CamInfo.getSize();
                    int camCount = Math.min(ByteUtils.readInt(data, 8), (data.length - 12) / size);

                    byte[] caminfo= new byte[size];
                    // The list is cleared before parsing, so the payload replaces the old list
                    // rather than extending it.
                    request.clearstCamList();

                    for(int i=0; i<camCount; i++){

                        System.arraycopy(data, size*i + 12 , caminfo, 0, size);
                        ToastUtil.CamInfo cam = new ToastUtil.CamInfo(caminfo);

                        String chldid = ToastUtil.readName(cam.name);
                        Log.i("aaaa","notify cam did:"+chldid);
                        request.addStCamera(cam);
                    }

                    // An open live view receives the new list directly.
                    if(RealLive00Activity.RealLiveInstances == 1){
                        RealLive00Activity.refreshCameraList(did, request.getstCamList());
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    //设备命令返回，转交 p2pHandler 处理
    @Override
    public void onAlarmChanged(ActionData actionData) {

        // Forwards a device command reply to p2pHandler: ints[0] becomes msg.what and the raw
        // bytes travel in the bundle under resp with the did. Posting through the handler moves
        // the work onto the thread whose looper the handler was bound to when the fragment was
        // built.
        if (actionData != null) {

            byte[] content = actionData.payload.bytes;
            int[] ex = actionData.payload.ints;
            final String did = actionData.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", content);

            int action = ex[0];
            Message msg = p2pHandler.obtainMessage();
            msg.what = action;
            msg.setData(bundle);
            Log.i("aaaa", "cmd_id:" + msg.what);
            p2pHandler.sendMessage(msg);
        }
    }

    /**
     * Decodes device replies by command id for a known did, updates that host's bean and always
     * redraws its row; replies for unknown dids are dropped. Multi-byte values are read through
     * ByteUtils at byte offsets.
     */
    private Handler p2pHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            byte[] result_receive = null;       //获取接收数据的byte数组
            Bundle bundle = msg.getData();
            byte[] data = bundle.getByteArray("resp");
            result_receive = data;

            String did = bundle.getString("did");
            final HostDevBean update = HostFragment.findHost(HostFragment.this.getContext(), did);
            if(update == null) return;

            Log.i("aaaa","connect did:"+did+"--msg.what:"+msg.what+"--host:"+update);

            switch (msg.what){

                case 16:    //登录
                {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // Login succeeds when the first int is 0: the host becomes online 2 and a
                    // password marked wrong earlier is sent to the server. Any other result sets
                    // online 3 and iswrongpwd, so checkOnline asks for a new password.
                    if(ByteUtils.readInt(result_receive, 0) == 0){
                        update.online = 2;

                        if(update.did.equals("AIOT-000132-LNFVK")){
                            ToastUtil.CamInfo caminfo = new ToastUtil.CamInfo();
                            caminfo.index = 0;
                            caminfo.enabled = 1;
                            caminfo.channel = 0;
                            caminfo.name = "265test".getBytes();
                            caminfo.value = 1111;

                            update.addStCamera(caminfo);

                        }

                        if(update.iswrongpwd){
                            Map<String, String> map = new HashMap<>();
                            map.put("utoken", CommUtil.getStringPref(HostFragment.this.getActivity(),"token"));
                            map.put("did", AesCipher.encrypt(update.did));
                            map.put("pwd", AesCipher.encrypt(update.pw));
                            Map<String, String> map2 = new HashMap<>();
                            map2.put("url", "http://api-host.example/device/editDevPwd.html");
                            new HttpTask(mainHandler, 3).execute(map2, map);

                            update.iswrongpwd = false;
                        }

                    } else {
                        update.online = 3;
                        update.iswrongpwd = true;
                    }
                }
                break;

                case 1026:    //查询设置
                {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // guard becomes 0 when the whole reply reads as 0, otherwise 1.
                    if(ByteUtils.bytesToInt(result_receive) == 0){
                        update.guard = 0;
                    } else {
                        update.guard = 1;
                    }
                }
                break;

                case 1028:    //修改设置
                {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A successful change flips guard between 0 and 1 locally rather than reading
                    // the new value back.
                    if(ByteUtils.bytesToInt(result_receive) == 0) {
                        int newFlag = 0;
                        if (update.guard == 1) {
                            newFlag = 0;
                        } else {
                            newFlag = 1;
                        }

                        update.guard = newFlag;
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
                    }
                }
                break;

                case 1030:    //修改名称
                {

                    // ret is read from the whole reply while the name is the 24 bytes starting at
                    // offset 1; the name is applied only when ret is 0.
                    int ret = ByteUtils.bytesToInt(result_receive);
                    byte[] name_temp = new byte[24];
                    System.arraycopy(result_receive, 1, name_temp, 0, 24);
                    String str_bad_name = ToastUtil.readName(name_temp);
                    if(ret == 0){
                        update.name = str_bad_name;
                    }
                }
                break;

                case 1096:
                {
                    //查询摄像头列表

                    int size_cam = ByteUtils.readInt(result_receive, 0);
                    update.clearCamList();

                    // Layout: an int count at byte 0 then CameraItem records from byte 4; a count
                    // of 0 or a reply under 96 bytes leaves the list empty, and a count of 10 with
                    // room for 2 records reads 2.
                    if(size_cam > 0 && result_receive.length >= 96){

                        int size = ToastUtil.CameraItem.getSize();
                        byte[] each = new byte[size];
                        int count = Math.min(size_cam, (result_receive.length - 4) / size);

                        for (int j=0; j < count; j++) {
                            System.arraycopy(result_receive, 4 + j*size, each, 0, size);
                            ToastUtil.CameraItem camitem = new ToastUtil.CameraItem(each);
                            update.addCamera(camitem);
                        }
                    }
                }
                break;

                case 33077:
                {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if(ByteUtils.bytesToInt(result_receive) == 0) {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(getActivity(), getActivity().getString(R.string.host_setting_fail));
                    }
                }
                break;

                case 33087:
                {

                    //查询设置信号和电量
                    int power = ByteUtils.readInt(result_receive, 0);
                    // Signal follows power as the second int, at byte 4; both are stored as read.
                    int signal = ByteUtils.readInt(result_receive, 1*4);
                    update.power = power;
                    update.signal = signal;

                }
                break;

                case 33111:
                {
                    //子设备列表，解析后上报服务器
                    Log.i("aaaa","data = "+Arrays.toString(result_receive));
                    // Same layout as case 1096 but with CamInfo records, needing a positive count
                    // and at least 52 bytes. Entries are appended to stCamList without clearing it
                    // first, then the whole list is reported to the server.
                    int camCount = ByteUtils.readInt(result_receive, 0);

                    if(camCount > 0 && result_receive.length >= 52){

                        byte[] caminfo = new byte[ToastUtil.CamInfo.getSize()];
                        int count = Math.min(camCount, (result_receive.length - 4) / ToastUtil.CamInfo.getSize());

                        for (int j=0; j < count; j++) {
                            System.arraycopy(result_receive, ToastUtil.CamInfo.getSize()*j + 4, caminfo, 0, ToastUtil.CamInfo.getSize());
                            ToastUtil.CamInfo cam = new ToastUtil.CamInfo(caminfo);
                            Log.i("GET_CAMERA_LIST_RESP", "cam name = " + ToastUtil.readName(cam.name));
                            update.addStCamera(cam);
                        }

                        reportCameraList(did, update.getstCamList());
                    }
                }
                break;

                default:
                    break;
            }

            // Runs for every command id, including those with no case, so the row always reflects
            // the bean after a reply.
            hostAdapter.refreshItem(did);
        }
    };
}
