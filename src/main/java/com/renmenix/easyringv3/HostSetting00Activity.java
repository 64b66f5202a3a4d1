/*
 * Runs the settings screen for one camera host: it reads the current name, volume, motion,
 * recording and light values from the device and sends changes back as binary commands. Device
 * replies and connection changes arrive on ActionListener callbacks, which wrap them in Messages
 * for deviceHandler. That handler updates the labels, the check marks in the option lists and the
 * local database, and for renames and password changes it then posts to the server through
 * httpHandler. Push settings use a separate HTTP chain through pushHandler. Every device write
 * first passes ensureConnected, and the shared loadingDialog stays open until the matching reply
 * dismisses it.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.ChangePasswordDialog;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.SoundPickerDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every settings row and registers itself with the
 * connection manager as the ActionListener, so device traffic for all hosts passes through its
 * callbacks.
 */
public class HostSetting00Activity extends AppCompatActivity implements View.OnClickListener, ActionListener {
    /**
     * Each list backs one picker dialog. A bean's description is the label shown to the user and
     * is compared by string equality against labels built from device replies, so isCheck can
     * follow the device's current value; the order of entries decides the index the dialog
     * reports.
     */
    private List<MoreServiceDetailBean> motionOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> recordModeOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> micOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> speakerOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> recordDurationOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> qualityOptions = new ArrayList<>();
    private List<MoreServiceDetailBean> lightOptions = new ArrayList<>();
    /**
     * Label of the recording quality last read from the device (33093) or last picked; it is
     * written to recordQualityText only when a reply reports success.
     */
    private String recordQuality;
    /**
     * Static, so a later launch whose Intent carries no extras keeps the previous host's id, type
     * and name.
     */
    public static String deviceId;
    public static String devType;
    public static String hostName;
    /**
     * Compared with the edited name in renameDevice so that an unchanged name is refused; it is
     * refreshed only after the server accepts a rename.
     */
    private String originalName; // 保存原始的名字以便于比较
    /**
     * Its online field holds the connection state that ensureConnected checks: 0 not connected, 1
     * connecting, 2 connected, 3 wrong password.
     */
    private HostDevBean hostDev;
    private RelativeLayout motionLayout, speakerLayout, micLayout, ircutLedLayout, recordQualityLayout,
            timeLayout, wifiLayout, openWifiLayout, resetLayout, recordModeLayout, sysInfoLayout;
    private EditText hostNameEdit;
    private ImageButton hostNameButton;
    private TextView titleText, pwdSettingText, formatText, rebootText, pushSoundText, motionText,
            micVolumeText , speakerVolumeText, recordQualityText, lightText, recordModeText, pushSoundSettingText;// 各个项目中间显示项的TextView
    private SwitchButton visibleSwitch;						// 推送消息开关
    /**
     * These values follow a "set first, show on success" pattern: a picker stores the chosen label
     * here before sending, and the reply handler copies it into the TextView only when the device
     * returns status 0.
     */
    private String micVolume, speakerVolume, recordModeValue, soundName, motionLevel, lightState ;// 各个设定项目中间显示项的值
    /**
     * One dialog is shared by all requests: each new request replaces it, and the reply or
     * disconnect that ends the request dismisses it and sets it to null, which is why most
     * handlers check it for null first.
     */
    private CountdownLoadingDialog loadingDialog = null;						// 显示等待进度条
    private String oldPwd; // 保留输入的旧密码
    private String pendingName; // 保留要修改的设备名
    private String pendingPwd; // 保留要修改的新设备密码
    /**
     * 1 when push messages are on, 0 when off; persisted under deviceId + "_switch" and restored
     * in initViews.
     */
    private int pushSwitch = 0;
    /**
     * Index reported by the sound picker; it is saved under deviceId + "_soundIndex" only after
     * the server confirms the new sound.
     */
    private int soundIndex = 0; // 选择的声音
    /**
     * Tells pushHandler case 2 which request to send once the push mapping exists: 0 updates the
     * push switch, 1 updates the push sound; only updatePushSound sets it, to 1.
     */
    private int pendingAction = 0; // 等待的推送消息的操作，默认为设置推送开关，1为设置推送铃声操作
    private DeviceConnectionManager ipcController = null;
    /**
     * Counts down in the 837 and 807 reply cases, and the loading dialog is dismissed when it
     * reaches 0; starting at 1 means the first such reply closes it.
     */
    private int pendingRequests = 1; // 当要执行多个操作的时候使用
    /**
     * 1 while this activity exists (set in onCreate, cleared in onDestroy), so other code can tell
     * whether the screen is alive.
     */
    public static int screenActive = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_setting00_activity);
        // The screen stays on while the activity is showing so it does not sleep during long
        // device operations such as formatting or rebooting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        screenActive = 1;
        // The extras come from the host list; "_did" is the key of the device id that every
        // command and preference key in this class uses.
        Bundle bundle = this.getIntent().getExtras(); //用Bundle存Putextras的值
        if (bundle != null) {
            hostName = bundle.getString("hostName");
            deviceId = bundle.getString("_did"); // 设备ID
            devType = bundle.getString("dev_type");
        }
        // Looked up before any click can happen, because ensureConnected and the rename, password
        // and reboot paths all read hostDev.
        hostDev = HostFragment.findHost(this, deviceId);
        initViews();// 初始化各控件和事件
        // The manager is a single shared instance; if it is missing, the toast is shown and
        // nothing more is set up here.
        ipcController = DeviceConnectionManager.getInstance();
        if (ipcController == null) {
            ToastUtil.showToast(this, this.getString(R.string.init_fail));
            return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        screenActive = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 注册监听
        ipcController.setListener(this);
        // 获取摄像头名称
        byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlGetCameraNameReq.parseContent();
        // Asks the device for its name; the handler's 1106 case, labelled as the name reply,
        // writes the result into the edit box and the database.
        CameraCommand command = new CameraCommand(deviceId, 0, 1105, buff);
        ipcController.sendCommand(command);
        // Requests the microphone and speaker volumes; the 33049 case reads two ints from the
        // reply, mic first and then speaker.
        ipcController.sendCommand(new CameraCommand(deviceId, 0, 33048, AVIOCTRLDEFs.SMsgAVIoctrlGetVolumeReq.parseContent()));
        // Requests the motion detection setting on channel 0; the 807 case turns the numeric reply
        // into one of the four motion labels.
        ipcController.sendCommand(new CameraCommand(deviceId, 0, 806, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(0)));
    }

    /*
     * 初始化项目列表所需的数据
     */
    private void initOptionLists() {
        // The motion, record-mode and light lists share the host_setting_close label as their
        // first entry, so index 0 in each of these pickers means "off".
        MoreServiceDetailBean item = new MoreServiceDetailBean();
        item.setDes(getString(R.string.host_setting_close));
        item.setIsCheck(false);
        MoreServiceDetailBean item1 = new MoreServiceDetailBean();
        item1.setDes(getString(R.string.host_setting_low));
        item1.setIsCheck(false);
        MoreServiceDetailBean item2 = new MoreServiceDetailBean();
        item2.setDes(getString(R.string.host_setting_midui));
        item2.setIsCheck(false);
        MoreServiceDetailBean item3 = new MoreServiceDetailBean();
        item3.setDes(getString(R.string.host_setting_hight));
        item3.setIsCheck(false);

        MoreServiceDetailBean item4 = new MoreServiceDetailBean();
        item4.setDes(getString(R.string.host_setting_close));
        item4.setIsCheck(false);
        MoreServiceDetailBean item5 = new MoreServiceDetailBean();
        item5.setDes(getString(R.string.recode_setting_all_time));
        item5.setIsCheck(false);
        // recordModeOptions is matched only by the 787 reply; the recording-mode row opens
        // recordDurationOptions instead.
        recordModeOptions.add(item4);
        recordModeOptions.add(item5);
        
        MoreServiceDetailBean item7 = new MoreServiceDetailBean();
        item7.setDes(getString(R.string.host_setting_10s));
        item7.setIsCheck(false);
        MoreServiceDetailBean item8 = new MoreServiceDetailBean();
        item8.setDes(getString(R.string.host_setting_15s));
        item8.setIsCheck(false);
        MoreServiceDetailBean item9 = new MoreServiceDetailBean();
        item9.setDes(getString(R.string.host_setting_30s));
        item9.setIsCheck(false);
        // The order 10 s, 15 s, 30 s must stay in step with the switch in the recording-mode
        // picker, which turns index 0, 1, 2 into 10, 15, 30.
        recordDurationOptions.add(item7);
        recordDurationOptions.add(item8);
        recordDurationOptions.add(item9);
        
        MoreServiceDetailBean item11 = new MoreServiceDetailBean();
        item11.setDes(getString(R.string.live_quality_qvga));
        item11.setIsCheck(false);
        // Index 0 is QVGA and index 1 is HD; the picker sends this index as the quality value, and
        // the 33093 reply treats quality 1 as HD and anything else as QVGA.
        qualityOptions.add(item11);
        MoreServiceDetailBean item12 = new MoreServiceDetailBean();
        item12.setDes(getString(R.string.live_quality_hd));
        item12.setIsCheck(false);
        qualityOptions.add(item12);
        
        MoreServiceDetailBean item14 = new MoreServiceDetailBean();
        item14.setDes(getString(R.string.host_setting_close));
        item14.setIsCheck(false);
        MoreServiceDetailBean item15 = new MoreServiceDetailBean();
        item15.setDes(getString(R.string.host_setting_open));
        item15.setIsCheck(false);
        // Index 0 is off and 1 is on, the same values the light picker sends and the 33097 reply
        // uses to pick a label.
        lightOptions.add(item14);
        lightOptions.add(item15);
        
        // Order close, low, medium, high matches the levels 0 to 3 decoded in the 33089 case and
        // the index the motion picker sends.
        motionOptions.add(item);
        motionOptions.add(item1);
        motionOptions.add(item2);
        motionOptions.add(item3);
    }
    
    /**
     * Builds 100 labels in descending order, so a picker index i stands for volume 100 - i: index
     * 0 is "100%" and index 99 is "1%". The onConfirm handlers rely on this when they send 100 -
     * which.
     */
    private void initVolumeOptions() {
        for (int i = 100; i > 0; i--) {
            MoreServiceDetailBean item = new MoreServiceDetailBean();
            item.setDes("" + i +"%");
            item.setIsCheck(false);
            MoreServiceDetailBean item1 = new MoreServiceDetailBean();
            item1.setDes("" + i +"%");
            item1.setIsCheck(false);
            // Separate bean objects go into each list so that checking a value in the mic picker
            // does not check it in the speaker picker.
            micOptions.add(item);
            speakerOptions.add(item1);
        }
    }

    /**
     * 初始化各控件和事件
     */
    private void initViews() {
        // Set the toolbar title
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.host_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The toolbar's back arrow only finishes the activity; any request still pending has its
        // reply handled by whatever handler receives it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        hostNameEdit = (EditText) findViewById(R.id.et_host_name);
        hostNameButton = (ImageButton) findViewById(R.id.ibtn_setting_host_name);
        visibleSwitch = (SwitchButton) findViewById(R.id.st_vilibale);
        pwdSettingText = (TextView) findViewById(R.id.tv_host_pwd_setting);
        pushSoundSettingText = (TextView) findViewById(R.id.tv_host_tuisong_shengying); // 选择报警铃声
        formatText = (TextView) findViewById(R.id.tv_host_geshihua);
        rebootText = (TextView) findViewById(R.id.tv_host_reboot);
        timeLayout = (RelativeLayout) findViewById(R.id.rl_host_time_setting);
        hostNameButton.setOnClickListener(this);
        pwdSettingText.setOnClickListener(this);
        pushSoundSettingText.setOnClickListener(this);
        formatText.setOnClickListener(this);
        rebootText.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        // The saved switch state is applied before the change listener is attached, so restoring
        // it does not call setPushSwitch and send a server request.
        pushSwitch = InputValidator.getInt(this, deviceId+"_switch");
        Log.i("aaaa", "switch_status:"+pushSwitch);
        if (pushSwitch == 1) {
            visibleSwitch.setChecked(true);
        } else {
            visibleSwitch.setChecked(false);
        }
        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPushSwitch(isChecked);
            }
        });

        sysInfoLayout = (RelativeLayout) findViewById(R.id.rl_sys_info);
        sysInfoLayout.setOnClickListener(this);
        // 设备名称，可以设定和修改
        originalName = hostName;
        hostNameEdit.setText(hostName);
        // Puts the cursor after the last character; this needs hostName to be non-null.
        hostNameEdit.setSelection(hostName.length()); // 光标移到末尾
        
        // 设定项目配置添加开始
        pushSoundText = (TextView) findViewById(R.id.tv_pushsoud);
        motionText = (TextView) findViewById(R.id.tv_motion);
        micVolumeText = (TextView) findViewById(R.id.tv_mic);
        speakerVolumeText = (TextView) findViewById(R.id.tv_loadsperker);
        recordQualityText = (TextView) findViewById(R.id.tv_record_quality);
        lightText = (TextView) findViewById(R.id.tv_light);
        recordModeText = (TextView) findViewById(R.id.tv_recode);
        // 获取保存的推送声音，没有则按设备类型取默认值
        String sound = "alarmsound";
        if("C1".equals(devType)) {
            sound = "doorbell";
        }
        soundName = InputValidator.getString(this, deviceId+"_soundname", sound);
        pushSoundText.setText(soundName);
        // 初始化设定项目的选择内容
        initOptionLists();
        initVolumeOptions();
        // Each settings row below is routed to onClick by its view id.
        motionLayout = (RelativeLayout) findViewById(R.id.rl_host_motion_setting); // 移动侦测灵敏度
        motionLayout.setOnClickListener(this);
        speakerLayout = (RelativeLayout) findViewById(R.id.rl_host_loudsperker_setting); // 扬声器音量
        speakerLayout.setOnClickListener(this);
        micLayout = (RelativeLayout) findViewById(R.id.rl_host_mic_setting); // 麦克风音量
        micLayout.setOnClickListener(this);
        ircutLedLayout = (RelativeLayout) findViewById(R.id.rl_host_ircut_led_setting); // 红外灯控制
        ircutLedLayout.setOnClickListener(this);
        recordQualityLayout = (RelativeLayout) findViewById(R.id.rl_host_recode_quality); // 录像品质
        recordQualityLayout.setOnClickListener(this);
        resetLayout = (RelativeLayout) findViewById(R.id.rl_reset); // 重置
        resetLayout.setOnClickListener(this);
        recordModeLayout = (RelativeLayout) findViewById(R.id.rl_host_recode_mode); // 录像模式
        recordModeLayout.setOnClickListener(this);
        wifiLayout = (RelativeLayout) findViewById(R.id.rl_host_wifi_setting); // Wifi设定
        wifiLayout.setOnClickListener(this);
        openWifiLayout = (RelativeLayout) findViewById(R.id.rl_open_wifi); // 开启Wifi热点
        openWifiLayout.setOnClickListener(this);
        // 设定项目配置添加结束
    }

    /*
     * 格式化
     */
    private void formatStorage() {
        // Sends the format request only when the host is connected; the 897 case in deviceHandler
        // closes the dialog and reports the result from byte 4 of the reply.
        if (this.ensureConnected(this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.host_setting_formateing), false);
            loadingDialog.show();
            // 格式化SD卡，结果在格式化回应中处理
            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0);
            CameraCommand command = new CameraCommand(deviceId, 0, 896, buff);
            ipcController.sendCommand(command);
        }
    }

    /*
     * 是否开启/关闭信息推送
     */
    private void setPushSwitch(final boolean isChecked) {
        // Without a push channel id no subscription can be changed, so the toast is shown and no
        // dialog or thread is started.
        if(push.client.DeviceHub.channelId==null || push.client.DeviceHub.channelId.length()==0) {
            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_push_fail));
            return;
        }
        loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        // 放在子线程
        new Thread(new Runnable() {       
            @Override  
            public void run() {  
                // enableSubscribe returns 1 on success; any other value counts as failure.
                int result = push.client.DeviceHub.getInstance().enableSubscribe(isChecked, hostDev.did, "easyringJS", 10001);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }  
                if (result == 1) {
                    // Only on success is the new state stored; on failure the switch widget keeps
                    // the position the user moved it to while the saved value stays as it was.
                    pushSwitch = isChecked ? 1 : 0;
                    ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    InputValidator.saveInt(HostSetting00Activity.this, deviceId+"_switch",  pushSwitch);
                } else {
                    ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                }
            }  
        }).start();
    }
    
    /*
     * 更新推送声音
     */
    private void updatePushSound(String newSoundName) {
        // Stored before the request so pushHandler case 1 can show the new name once the server
        // confirms it.
        soundName = newSoundName;
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        // A saved mapping id ("_m" key) means the device is already registered for push, so the
        // sound can be updated directly; otherwise a mapping request is made first and the sound
        // update follows from pushHandler case 2.
        String mappingNum = InputValidator.getString(this, deviceId + "_m", "");
        if(!"".equals(mappingNum)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("mid", mappingNum);
            params.put("soundname", newSoundName);
            Map<String, String> request = new HashMap<String, String>();
            String url = "http://alerts.example/icp/updatesound.html";
            request.put("url", url);
            // Message code 1 routes the server reply to pushHandler case 1, which updates the
            // label and saves soundIndex.
            new HttpTask(pushHandler, 1).execute(request, params);
        } else { // 先做mapping，然后再设置
            // Set before the mapping request so that pushHandler case 2 chains into the sound
            // update rather than the push-switch update.
            pendingAction = 1;
            String token = InputValidator.getString(this, "gcm_token", "");
            // Registration needs the stored push token; without it the dialog is closed and
            // nothing is sent.
            if(token==null || "".equals(token)) {
                ToastUtil.showToast(this, "token error");
                loadingDialog.dismiss();
                return;
            }
            String os = InputValidator.getString(this, "os", "");
            Map<String, String> params = new HashMap<String, String>();
            params.put("pkgname", this.getPackageName());
            params.put("token", token); 
            params.put("imei", CommUtil.getDeviceId2(this));
            params.put("os", os);
            params.put("did", deviceId);
            params.put("lang", DateUtil.getLanguageCode(this));
            params.put("devtype", devType);
            Map<String, String> request = new HashMap<String, String>();
            String url = "http://alerts.example/icp/mapping.html";
            request.put("url", url);
            // Message code 2 routes the reply to pushHandler case 2, which saves the returned mid
            // and then sends the pending action.
            new HttpTask(pushHandler, 2).execute(request, params);
        }
    }
    
    /*
     * 重启设备  0：重启 1：恢复数据设置
     */    
    private void rebootDevice() {
        // Both reboot and reset send command 33044 and differ only in the argument to SetResetReq:
        // 0 here, 1 in resetDevice.
        if (this.ensureConnected(this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.host_setting_rebooting), false);
            loadingDialog.show();
            // Reboot device
            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(0);
            CameraCommand cmd = new CameraCommand(deviceId, 0, 33044, buff);
            ipcController.sendCommand(cmd);
        }
    }

    /*
     * 重置设备  0：重启 1：恢复数据设置
     */
    private void resetDevice() {
        if(this.ensureConnected(this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.host_setting_reseting), false);
            loadingDialog.show();
            // Argument 1 selects the reset variant of the same request used by rebootDevice.
            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetResetReq.parseContent(1);
            CameraCommand cmd = new CameraCommand(deviceId, 0, 33044, buff);
            ipcController.sendCommand(cmd);
        }
    }
    
    /*
     * 重命名设备
     */
    private void renameDevice(String newName) {
        // The connection check runs first, so a disconnected host gets a connection prompt and a
        // reconnect toast even when the name is invalid.
        if(this.ensureConnected(this, hostDev)) {
            if (TextUtils.isEmpty(newName)) {
                ToastUtil.showToast(HostSetting00Activity.this, this.getString(R.string.host_setting_name_empt));
                return;
            }
            if (newName.equals(originalName)) { // 新的设备名和原设备名不能一致
                ToastUtil.showToast(HostSetting00Activity.this, this.getString(R.string.host_setting_name_same));
                return;
            }
            // For example, eight Chinese characters take 3 bytes each in UTF-8, 24 bytes in total,
            // and pass; a ninth makes 27 bytes and is refused.
            if (newName.getBytes().length > 24) { // the device keeps 24 bytes of the name
                ToastUtil.showToast(HostSetting00Activity.this, this.getString(R.string.host_setting_name_rule));
                return;
            }
            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            try {
                // Kept for the 1108 reply, which accepts the rename only if the device echoes this
                // exact string.
                this.pendingName = newName;
                // The name is copied into a zero-filled 24-byte buffer, so shorter names are
                // padded with zero bytes.
                byte[] x = new byte[24];
                byte[] n = newName.getBytes("utf-8");
                System.arraycopy(n, 0, x, 0, n.length);
                byte[] buff = AVIOCTRLDEFs.SNeoCamRenameReq.parseContent(x);
                CameraCommand command = new CameraCommand(deviceId, 0, 1107, buff);
                ipcController.sendCommand(command);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToast(HostSetting00Activity.this, this.getString(R.string.host_dev_reconnect));
        }
    }

    /**
     * 修改密码
     */
    private boolean changePassword(String oldPwd, String newPwd, String confirmPwd) {
        // The checks run in order and stop at the first failure: the trimmed old password must
        // equal hostDev.pw, the new one must be non-empty, the confirmation must equal the trimmed
        // new one, and the new one must differ from the old. For example, old " abc " passes
        // against a stored "abc", but new "abc" is then refused as unchanged.
        if(TextUtils.isEmpty(oldPwd) || !oldPwd.trim().equals(hostDev.pw)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_old_pwd_err));
            return false;
        }
        if(TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        }
        if(TextUtils.isEmpty(confirmPwd) || !newPwd.trim().equals(confirmPwd)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_comfirm_err));
            return false;
        }
        if(oldPwd.trim().equals(confirmPwd) || oldPwd.trim().equals(newPwd)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_new_old_same));
            return false;
        }
        // Validation happens before the connection check, so invalid input never reaches
        // ensureConnected.
        if(this.ensureConnected(this, hostDev)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            // Kept until the 819 reply, which sends pendingPwd to the server and writes it to the
            // database.
            this.pendingPwd = newPwd;
            this.oldPwd = oldPwd;
            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd);
            //向设备发送命令
            CameraCommand cmd = new CameraCommand(deviceId, 0, 818, buff);
            ipcController.sendCommand(cmd);
        } else {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
        }
        // Returns true whenever validation passes, even if the host was not connected, so the
        // password dialog closes in both cases; false keeps the dialog open.
        return true;
    }

    /**
     * Created on the main thread and so runs there; it handles server replies for the push
     * settings. 0 is the switch update, 1 is the sound update, 2 is the mapping registration that
     * can chain into 0 or 1.
     */
    private Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A status of "0" means success; any other status, or a reply without one, shows
                // the server's "error" text, and a parse failure is only logged.
                case 0: // 设置推送开关
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String status = json.getString("status");
                                if (status != null) {
                                    if ("0".equals(status)) {
                                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                        // Saves the opposite of pushSwitch, which is the same
                                        // value case 2 sent as "ispush" in the updatepush request.
                                        InputValidator.saveInt(HostSetting00Activity.this, deviceId+"_switch",  pushSwitch==0 ? 1 : 0);
                                    } else {
                                        ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                                    }
                                } else {
                                    ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                                }
                            } else {
                                ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // On success the label is updated from soundName and soundIndex is persisted; on
                // failure the label keeps the previous sound.
                case 1: // 设置推送铃声
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String status = json.getString("status");
                                if (status != null) {
                                    if ("0".equals(status)) {
                                        pushSoundText.setText(soundName);
                                        // The sound name itself is not written to preferences
                                        // here, only the index.
                                        InputValidator.saveInt(HostSetting00Activity.this, deviceId+"_soundIndex", soundIndex);
                                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                    } else {
                                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                                    }
                                } else {
                                    ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                                }
                            } else {
                                ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The loading dialog stays open on success because another request follows; every
                // failure branch dismisses it and shows either the server's "result" text or a
                // generic system error.
                case 2: // 设置推送
                    if (msg.obj != null) {
                        Log.i("HJHJHJ", "00---add_mapping_object = "+msg.obj.toString()+"----flg_edit = "+pendingAction);
                        // The reply is parsed with Gson as a flat string map, so only
                        // string-valued fields such as "status", "mid" and "did" are expected.
                        Map<String, String> params = (Map<String, String>) new Gson().fromJson(msg.obj.toString(), new TypeToken<Map<String, String>>() {}.getType());
                        if (params!=null && params.containsKey("status")) {
                            String status = params.get("status");
                            if("0".equals(status)) {
                                if(params.containsKey("mid") && params.containsKey("did")){
                                    final String mid = params.get("mid");
                                    String did = params.get("did");
                                    // 保存mid值
                                    InputValidator.saveString(HostSetting00Activity.this, did+"_m", mid);
                                    // 执行相应的操作
                                    if(pendingAction==0) { // 设置推送开关
                                        Map<String, String> params_t = new HashMap<String, String>();
                                        params_t.put("mid", mid);
                                        // Sends the inverse of the current pushSwitch, and case 0
                                        // later stores that same inverse when the server accepts
                                        // it.
                                        params_t.put("ispush", String.valueOf(pushSwitch==0 ? 1: 0));
                                        Map<String, String> request = new HashMap<String, String>();
                                        String url = "http://alerts.example/icp/updatepush.html";
                                        request.put("url", url);
                                        new HttpTask(pushHandler, 0).execute(request, params_t);
                                    } else if(pendingAction==1) { // 设置推送声音
                                        Map<String, String> params_t = new HashMap<String, String>();
                                        params_t.put("mid", mid);
                                        params_t.put("soundname", soundName);
                                        Map<String, String> request = new HashMap<String, String>();
                                        String url = "http://alerts.example/icp/updatesound.html";
                                        request.put("url", url);
                                        new HttpTask(pushHandler, 1).execute(request, params_t);
                                    }
                                } else {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtil.showToast(HostSetting00Activity.this, params.get("result"));
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.showToast(HostSetting00Activity.this, params.get("result"));
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.sys_err));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.sys_err));
                    }
                    break;
                default:
                    break;
            }
            // Messages whose code is not handled fall through to the default Handler behaviour.
            super.handleMessage(msg);
        }
    };

    /**
     * 设备报文处理
     */
    private Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] buff = (byte[]) bundle.getByteArray("resp");
            // 摄像头标示
            String cameraDid = bundle.getString("did");
            // Messages for a did that the host list cannot resolve are dropped before any case
            // runs; status updates for other known hosts still change their online field.
            CameraData cameraDev = HostFragment.findHost(HostSetting00Activity.this, cameraDid);
            if(cameraDev==null) {
                return;
            }
            Log.i("aaaa", "cmd_id:"+msg.what+"=="+"data:"+buff);
            switch (msg.what) {
                // A disconnect closes the loading dialog only for this screen's device, so a
                // pending request for it does not leave the dialog open.
                case 0: // 连接断开
                    if (cameraDid.equals(deviceId) && loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.connstus_disconnect));
                    }
                    cameraDev.online = 0;
                    break;
                case 1: // 正在连接
                    cameraDev.online = 1;
                    break;
                case 2: // 连接成功
                    // Device type 1 needs a separate login after the link is up: state stays at 1
                    // (connecting) and the encoded password goes out as command 16, whose reply is
                    // handled in case 16. Other types count as connected at once.
                    if(ipcController.getDeviceType(cameraDid) == 1) { // 需要再验证密码
                        cameraDev.online = 1;
                        // 发送验证密码
                        CameraCommand cmd = new CameraCommand(cameraDid, 0, 16,
                                ToastUtil.PasswordEncoder.encode(cameraDev.pw.getBytes()));
                        ipcController.sendCommand(cmd);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        if (cameraDid.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.connstus_connected));
                        }
                        cameraDev.online = 2;
                    }
                    break;
                case 3: // 密码错误
                    // Only the state changes here; the password dialog appears the next time
                    // ensureConnected is called.
                    cameraDev.online = 3;
                    ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.connstus_wrong_password));
                    break;
                case 16: // 登录验证回应
                    // The first int of the login reply is 0 on success; any other value marks the
                    // host as having a wrong password.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        cameraDev.online = 2;
                        if (cameraDid.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        cameraDev.online = 3;
                        if (cameraDid.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // A name reply refreshes the edit box, the database row and hostDev.name, so the
                // device's name replaces the one passed in the Intent.
                case 1106: // 获取设备名回应
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    String cname = ToastUtil.bytesToString(buff);
                    hostNameEdit.setText(cname);
                    Log.i("aaaa", "dev name:"+cname);
                    DatabaseHelper.getInstance(HostSetting00Activity.this).updateDeviceName(cname, hostDev.id);
                    hostDev.name = cname;
                    break;
                case 1108:// 设备名设定回应
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    String dev_name = ToastUtil.bytesToString(buff);
                    Log.i("aaaa", "retrun_name:"+dev_name);
                    // 收到命令回应之后要执行动作
                    if (dev_name.equals(pendingName)) {
                        DatabaseHelper.getInstance(HostSetting00Activity.this).updateDeviceName(pendingName, hostDev.id);
                        // 再次设定需要发送给server的名称
                        String realName = InputValidator.normalizeName(hostNameEdit.getText().toString());
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("utoken", CommUtil.getStringPref(HostSetting00Activity.this, "token"));
                        // The device id is encrypted with AesCipher before it is sent; the user
                        // token comes from the "token" preference.
                        params.put("did", AesCipher.encrypt(deviceId));
                        params.put("name", realName);
                        Map<String, String> request = new HashMap<String, String>();
                        String url = "http://devices.example/device/editDevName.html";
                        request.put("url", url);
                        new HttpTask(httpHandler, 1).execute(request, params);
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 819:// 修改密码回应
                    // A status of 0 sends the encrypted new password to the server and updates the
                    // local database at once; the loading dialog stays open until httpHandler case
                    // 2 answers.
                    if (ByteUtils.readInt(buff, 0) == 0) { // 成功
                        Map<String, String> params2 = new HashMap<String, String>();
                        params2.put("utoken", CommUtil.getStringPref(HostSetting00Activity.this, "token"));
                        params2.put("did", AesCipher.encrypt(deviceId));
                        // pendingPwd is the value changePassword stored just before it sent
                        // command 818.
                        params2.put("pwd", AesCipher.encrypt(pendingPwd));
                        Map<String, String> request2 = new HashMap<String, String>();
                        String url2 = "http://devices.example/device/editDevPwd.html";
                        request2.put("url", url2);
                        new HttpTask(httpHandler, 2).execute(request2, params2);
                        // 更新数据库
                        DatabaseHelper.getInstance(HostSetting00Activity.this).updateDevicePwd(pendingPwd, hostDev.id);
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 32773: // 重启回应
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (ByteUtils.readInt(buff, 0) == 0) { // 成功
                        // After a successful reboot the connection to this host is dropped
                        // locally, so it goes through the disconnect and reconnect states again.
                        ipcController.disconnect(hostDev.did);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_reboot_success));
                    } else { // 失败
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_reboot_fail));
                    }
                    break;
                case 33043:
                // Both codes are labelled as reboot/reset replies; status 0 in the first int means
                // success.
                case 33045: { // 重启/重置回应
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                } break;
                case 897: // 格式化回应
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Status is read from byte 4 of the format reply, not from an int at offset 0
                    // as in the other cases.
                    if (buff[4] == 0x00) { // 成功
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_formateing_success));
                    } else { // 失败
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_formateing_fail));
                    }
                    break;
                case 837: { // 获取wifi信息
                    
                    // Counts down the outstanding requests; the dialog closes only when the count
                    // reaches exactly 0.
                    pendingRequests --;
                    if (pendingRequests == 0) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    byte[] data = new byte[AVIOCTRLDEFs.SWifiAp.getTotalSize()];
                    System.arraycopy(buff, 0, data, 0, data.length);
                    
                    break;
                }
                case 785: // 设置SD卡录像结果
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // On success the stored recordModeValue is shown; on failure the label keeps
                    // its old text.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        recordModeText.setText(recordModeValue);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                case 787: // 获取SD卡录像设置
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The plan value is read from offset 4; values other than 0 and 1 leave
                    // recordModeValue as it was, so the label and check marks keep the previous
                    // choice.
                    int recordPlan = ByteUtils.readInt(buff, 4);
                    if (recordPlan == 0) {
                        recordModeValue = getString(R.string.host_setting_close);
                    } else if (recordPlan == 1) {
                        recordModeValue = getString(R.string.recode_setting_all_time);
                    }
                    for (MoreServiceDetailBean option: recordModeOptions) {
                        if (option.getDes().equals(recordModeValue)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    recordModeText.setText(recordModeValue);
                    break;

                // 麦克风/扬声器设定回复
                case 33051: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // One reply covers both volumes, so both labels are refreshed from the stored
                    // micVolume and speakerVolume even though a picker changes only one of them.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        micVolumeText.setText(micVolume);
                        speakerVolumeText.setText(speakerVolume);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                } break;

                // 麦克风/扬声器设定获取
                case 33049: {
                    // Mic volume is the int at offset 0 and speaker volume the int at offset 4;
                    // each becomes a label such as "75%" that is matched against the descending
                    // option lists. A value outside 1 to 100 matches no entry and leaves every
                    // entry unchecked.
                    int volMIC = ByteUtils.readInt(buff, 0);
                    int volRemote = ByteUtils.readInt(buff, 4);
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    micVolume = Integer.toString(volMIC)+"%";
                    speakerVolume = Integer.toString(volRemote)+"%";
                    for (MoreServiceDetailBean option: micOptions) {
                        if (option.getDes().equals(micVolume)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    for (MoreServiceDetailBean option: speakerOptions) {
                        if (option.getDes().equals(speakerVolume)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    micVolumeText.setText(micVolume);
                    speakerVolumeText.setText(speakerVolume);
                } break;
                
                case 805:
                case 33091: { // 侦测灵敏度设定回复
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The motion label is updated from the picked motionLevel only if the first
                    // int of the reply is 0.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        motionText.setText(motionLevel);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                } break;
                
                case 33089: { // 侦测灵敏度获取（档位）
                    // Levels 0 to 3 map to close, low, medium and high in the order of
                    // motionOptions; any other level keeps the previous motionLevel.
                    int level = ByteUtils.readInt(buff, 0);
                    if (level == 0) {
                        motionLevel = getString(R.string.host_setting_close);
                    } else if (level == 1) {
                        motionLevel = getString(R.string.host_setting_low);
                    } else if (level == 2) {
                        motionLevel = getString(R.string.host_setting_midui);
                    } else if (level == 3) {
                        motionLevel = getString(R.string.host_setting_hight);
                    }
                    for (MoreServiceDetailBean option: motionOptions) {
                        if (option.getDes().equals(motionLevel)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    motionText.setText(motionLevel);
                } break;
                
                case 807: { // 侦测灵敏度获取（数值）
                    pendingRequests --;
                    if (pendingRequests == 0) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    // The first int is read and ignored; the sensitivity is the int at offset 4.
                    ByteUtils.readInt(buff, 0);
                    int level = ByteUtils.readInt(buff, 4);
                    // Numeric sensitivity is folded into the four labels: 0 is close, 1 to 25 low,
                    // 26 to 50 medium, and anything else, including negative values, high. For
                    // example, 40 gives medium and 80 gives high.
                    if (level == 0) {
                        motionLevel = getString(R.string.host_setting_close);
                    } else if (level > 0 && level <= 25) {
                        motionLevel = getString(R.string.host_setting_low);
                    } else if (level > 25 && level <= 50) {
                        motionLevel = getString(R.string.host_setting_midui);
                    } else {
                        motionLevel = getString(R.string.host_setting_hight);
                    }
                    for (MoreServiceDetailBean option: motionOptions) {
                        if (option.getDes().equals(motionLevel)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    motionText.setText(motionLevel);
                    break;
                }

                case 33093: { // 获取录像时长和品质
                    // Duration is the first int and quality the second; durations other than 10,
                    // 15 and 30 keep the previous recordModeValue, which the 787 reply and the
                    // duration picker also write.
                    int duration = ByteUtils.readInt(buff, 0);
                    int quality = ByteUtils.readInt(buff, 4);
                    if (duration == 10) {
                        recordModeValue = getString(R.string.host_setting_10s);
                    } else if (duration == 15) {
                        recordModeValue = getString(R.string.host_setting_15s);
                    } else if (duration == 30) {
                        recordModeValue = getString(R.string.host_setting_30s);
                    }
                    if (quality == 1) {
                        recordQuality = getString(R.string.live_quality_hd);
                    } else {
                        recordQuality = getString(R.string.live_quality_qvga);
                    }
                    for (MoreServiceDetailBean option: recordDurationOptions) {
                        if (option.getDes().equals(recordModeValue)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    for (MoreServiceDetailBean option: qualityOptions) {
                        if (option.getDes().equals(recordQuality)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    recordModeText.setText(recordModeValue);
                    recordQualityText.setText(recordQuality);
                } break;

                case 33095: { // 录像时长和品质设定回复
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The reply does not say which field changed, so both the duration and quality
                    // labels are refreshed from their stored values.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        recordModeText.setText(recordModeValue);
                        recordQualityText.setText(recordQuality);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                } break;

                case 33099: { // 灯光设定回复
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // lightState was set by the light picker before sending, so on success it is
                    // the state the user chose.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        lightText.setText(lightState);
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_fail));
                    }
                } break;
                case 33097: { // 灯光状态获取
                    // A first int of 0 means off and any other value means on.
                    if (ByteUtils.readInt(buff, 0) == 0) {
                        lightState = getString(R.string.host_setting_close);
                    } else {
                        lightState = getString(R.string.host_setting_open);
                    }
                    for (MoreServiceDetailBean option: lightOptions) {
                        if (option.getDes().equals(lightState)) {
                            option.setIsCheck(true);
                        } else {
                            option.setIsCheck(false);
                        }
                    }
                    lightText.setText(lightState);
                } break;
                default:
                    break;
            }
        }
    };

    /**
     * Http消息处理
     */
    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1: // edit device name request
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (msg.obj != null) {
                            // 同步更新数据库和列表
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String status = json.getString("status");
                                if (status != null && "0".equals(status)) {
                                    ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                                    // Both hostDev.name and originalName take the current edit-box
                                    // text, so resubmitting the same name is refused from now on.
                                    hostDev.name = hostNameEdit.getText().toString();
                                    originalName = hostNameEdit.getText().toString();
                                } else {
                                    ToastUtil.showToast(HostSetting00Activity.this, json.getString("error"));
                                }
                            }
                        } else {
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.http_request_failed));
                        }
                        break;
                    case 2: // 更新设备密码
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        if (msg.obj != null) {
                            // Gson parses the reply into GsonResultBean; each failure status from
                            // -1 to -4 has its own message, and other statuses show nothing.
                            GsonResultBean<String> result = (GsonResultBean<String>) new Gson().fromJson(msg.obj.toString(), new TypeToken<GsonResultBean<String>>() {}.getType());
                            String status = result.getStatus();
                            if ("0".equals(status)) { // 成功
                                // hostDev.pw is updated only after both the device and the server
                                // accept the change, so later reconnects use the new password.
                                hostDev.pw = pendingPwd;
                                ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.host_setting_success));
                            } else if ("-1".equals(status)){ // 服务器无法连接
                                ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(status)) { // 设备密码错误
                                ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.device_password_invalid));
                            } else if ("-3".equals(status)){ // token过期，需要重新登录才能进行下一步的操作
                                ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)){ // 没有登录
                                ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.not_login));
                            }
                        } else {
                            ToastUtil.showToast(HostSetting00Activity.this, getString(R.string.sys_err));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Called for connection changes; the status becomes the message code and the payload is null,
     * which is why cases 0 to 3 in deviceHandler never read buff.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        if(actionData==null) {
            return;
        }
        String did = actionData.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);
        Message msg = deviceHandler.obtainMessage();
        msg.what = actionData.status;
        msg.setData(bundle);
        deviceHandler.sendMessage(msg);
    }
    
    /**
     * Not used by this screen.
     */
    @Override
    public void onActionReceived(ActionData actionData) {}
    
    /**
     * Device command replies arrive here: ints[0] is the command id used as the message code and
     * the bytes become the "resp" payload. Posting through deviceHandler moves the work onto the
     * main thread.
     */
    @Override
    public void onAlarmChanged(ActionData actionData) {
        if(actionData==null) {
            return;
        }
        IntBytePair data = actionData.payload;
        byte[] payload = data.bytes;
        int[] integers = data.ints;
        String did = actionData.did;
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", payload);
        Message msg = deviceHandler.obtainMessage();
        msg.what = integers[0]; // actionId
        msg.setData(bundle);
        deviceHandler.sendMessage(msg);
    }
    
    /**
     * Not used by this screen.
     */
    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {}

    /**
     * Not used by this screen.
     */
    @Override
    public void onEventReceived(ActionData actionData) {}

    @Override
    public void onClick(View view) {
        // Each row either opens another activity for this device or opens a dialog whose confirm
        // handler sends a command after ensureConnected passes.
        switch (view.getId()) {
            case R.id.ibtn_setting_host_name:
                renameDevice(hostNameEdit.getText().toString());
                break;
            case R.id.rl_host_time_setting:
                Bundle param = new Bundle();
                param.putString("_did", deviceId);
                // The time-zone screen gets the same "_did" and "dev_type" keys that this activity
                // reads from its own Intent.
                param.putString("dev_type", hostDev.dev_type);
                Intent intent1 = new Intent(this, TimeZoomSettingActivity.class);
                intent1.putExtras(param);
                startActivity(intent1);
                break;
            case R.id.rl_host_motion_setting: // 启动侦测灵敏度设定
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if(ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            // Stored so the 33091 or 805 reply can show it; the label itself
                            // changes only when the reply reports success.
                            motionLevel = option.getDes();
                            // The picker index 0 to 3 is sent as-is, in the same order as
                            // motionOptions.
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetPirSensitivityReq.createBuff(which);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33090, buff);
                            ipcController.sendCommand(cmd);
                            // Check marks move at once, before the device answers, so the next
                            // time the picker opens it shows the requested value even if the
                            // request failed.
                            for (MoreServiceDetailBean item: motionOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, motionOptions, 2);
                break;
            case R.id.rl_host_mic_setting: // 设定录音音量大小
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if(ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            micVolume = option.getDes();
                            // The index is turned back into a percentage: index 0 gives 100 and
                            // index 25 gives 75. The mic value goes in the first position and -1
                            // in the second; the speaker picker passes them the other way round.
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(100-which, -1);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33050, buff);
                            ipcController.sendCommand(cmd);
                            for (MoreServiceDetailBean item: micOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, micOptions, 5);
                break;
            case R.id.rl_host_loudsperker_setting: // 设定speak音量大小
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if(ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            speakerVolume = option.getDes();
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(-1, 100-which);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33050, buff);
                            ipcController.sendCommand(cmd);
                            for (MoreServiceDetailBean item: speakerOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, speakerOptions, 4);
                break;
            case R.id.rl_host_recode_quality: // 录像的品质设定
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if (ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            recordQuality = option.getDes();
                            // Quality index 0 or 1 goes in the second argument, with -1 in the
                            // duration position.
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetRecordSettingsReq.createBuff(-1, which);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33094, buff);
                            ipcController.sendCommand(cmd);
                            for (MoreServiceDetailBean item: qualityOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, qualityOptions, 6);
                break;
            case R.id.rl_host_recode_mode: // 录像时长设定
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if(ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            recordModeValue = option.getDes();
                            // The duration picker's index becomes seconds: 0 to 10, 1 to 15, 2 to
                            // 30, and any other index to 0.
                            switch (which) {
                                case 0:
                                    which = 10;
                                    break;
                                case 1:
                                    which = 15;
                                    break;
                                case 2:
                                    which = 30;
                                    break;
                                default:
                                    which = 0;
                                    break;
                            }
                            // Duration goes in the first argument, with -1 in the quality
                            // position, the mirror of the quality picker.
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetRecordSettingsReq.createBuff(which, -1);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33094, buff);
                            ipcController.sendCommand(cmd);
                            for (MoreServiceDetailBean item: recordDurationOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, recordDurationOptions, 3);
                break;
            case R.id.rl_host_ircut_led_setting: // 红外开关
                new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean option, int which) {
                        if (ensureConnected(HostSetting00Activity.this, hostDev)) {
                            loadingDialog = new CountdownLoadingDialog(HostSetting00Activity.this, getString(R.string.dialog_loading), false);
                            loadingDialog.show();
                            // Indices other than 0 and 1 leave lightState unchanged but are still
                            // sent to the device.
                            switch (which) {
                            case 0:
                                lightState = getString(R.string.host_setting_close);
                                break;
                            case 1:
                                lightState = getString(R.string.host_setting_open);
                                break;

                            default:
                                break;
                            }
                            byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetLightReq.createBuff(which);
                            CameraCommand cmd = new CameraCommand(deviceId, 0, 33098, buff);
                            ipcController.sendCommand(cmd);
                            for (MoreServiceDetailBean item : lightOptions) {
                                if (item.getDes().equals(option.getDes())) {
                                    item.setIsCheck(true);
                                } else {
                                    item.setIsCheck(false);
                                }
                            }
                        }
                    }
                }.showDialog(HostSetting00Activity.this, lightOptions, 7);
                break;
            case R.id.tv_host_geshihua: // 格式化
                final MessageDialog dialog = new MessageDialog();
                // Formatting starts only from the confirm button; cancel just closes the dialog.
                dialog.show(this, this.getText(R.string.dialog_hint).toString(), this
                        .getString(R.string.host_setting_formate_tip), this.getText(
                        R.string.cancel).toString(), this.getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                formatStorage();
                            }
                        });
                break;
            case R.id.tv_host_pwd_setting: // 修改密码
                final ChangePasswordDialog pwDialog = new ChangePasswordDialog();
                pwDialog.show(HostSetting00Activity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进行修改密码的操作
                        boolean save = changePassword(pwDialog.getOldPassword(), pwDialog.getNewPassword(), pwDialog.getConfirmPassword());
                        if (!save) { // 校验失败时保留对话框
                            return;
                        }
                        pwDialog.dismiss();
                    }
                });
                break;
            case R.id.tv_host_reboot: // 重启设备命令
                final MessageDialog rebootDialog = new MessageDialog();
                // Reboot needs confirmation first; cancel just closes the dialog.
                rebootDialog.show(this, this.getText(R.string.dialog_hint).toString(),
                        this.getString(R.string.host_setting_reboot_tip), this.getText(
                        R.string.cancel).toString(), this.getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rebootDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                rebootDialog.dismiss();
                                rebootDevice();
                            }
                        });
                break;
            case R.id.rl_reset: // 重置设备命令
                final MessageDialog rebootDialog2 = new MessageDialog();
                // Reset uses the same confirmation pattern and then calls resetDevice.
                rebootDialog2.show(this, this.getText(R.string.dialog_hint).toString(),
                        this.getString(R.string.host_setting_reset), this.getText(
                        R.string.cancel).toString(), this.getText(R.string.ok).toString(),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rebootDialog2.dismiss();
                            }
                        }, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                rebootDialog2.dismiss();
                                resetDevice();
                            }
                        });
                break;
                
            case R.id.rl_open_wifi: { // 开启wifi热点
                Intent intent2 = new Intent(this, OpenWifiActivity.class);
                startActivity(intent2);
            } break;
            
            case R.id.rl_host_wifi_setting: { // 设定wifi网络
                Intent intent2 = new Intent(this, WifiSettingActivity.class);
                // Only the device id is passed; the Wi-Fi screen gets no device type.
                intent2.putExtra("_did", deviceId); // 传递设备did
                startActivity(intent2);
            } break;
            
            case R.id.rl_sys_info: { // 系统信息
                Intent intent2 = new Intent(this, SystemInfoActivity.class);
                intent2.putExtra("_did", deviceId); // 传递设备did
                intent2.putExtra("dev_type", hostDev.dev_type);
                startActivity(intent2);
            } break;

            case R.id.tv_host_tuisong_shengying: // 设置推送消息声音
                new SoundPickerDialog() {
                    // The index is stored before updatePushSound runs, so pushHandler case 1 saves
                    // the index that belongs to the name being sent.
                    @Override
                    public void onSoundSelected(String name, int index) {
                        soundIndex = index;
                        updatePushSound(name);
                    }
                }.show(this, soundName);
                break;
            default:
                break;
        }
    }

    // 检查设备连接状态，未连接时提示或重新连接
    public boolean ensureConnected(Context context, HostDevBean hostDev) {
        // Returns true only for state 2. Every other state shows some form of feedback (a toast, a
        // password prompt or a reconnect prompt) and returns false, so the calling action is
        // dropped and must be repeated once the host is connected.
        if(hostDev.online == 2) { // 已经连接成功,能收到发送成功数据
            return true;
        } else if(hostDev.online == 1) { // 正在连接中
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if(hostDev.online == 3) { // 密码错误，重新输入密码
            // For state 3 the user can enter a new password; confirming moves the host back to
            // connecting and retries without performing the original action.
            final InputDialog dialog = new InputDialog();
            dialog.showInputDialog(context, getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }}, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // State 1 is set before resending, so further actions are refused with
                            // the "connecting" toast until a login or connect reply arrives.
                            hostDev.online = 1;
                            hostDev.pw = dialog.getInputText();
                            // Type "A1" retries the login on the existing link with command 16.
                            // Type "00" drops the connection and starts again with the new
                            // password. Other types only get the state change and new password.
                            if ("A1".equals(hostDev.dev_type)) { 
                                // 重新发送密码
                                CameraCommand cmd = new CameraCommand(hostDev.did, 0,
                                        16,
                                        ToastUtil.PasswordEncoder.encode(hostDev.pw.getBytes()));
                                ipcController.sendCommand(cmd);
                            } else if ("00".equals(hostDev.dev_type)) {
                                ipcController.disconnect(hostDev.did);
                                ipcController.startWithPassword(hostDev.did, hostDev.pw);
                            }
                        }
                    });
            return false;
        } else if(hostDev.online == 0) { // 没有连接上
            final MessageDialog messageDialog1 = new MessageDialog();
            messageDialog1.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip), context.getText(R.string.cancel).toString(),
                    context.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog1.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog1.dismiss();
                            ipcController.disconnect(hostDev.did);
                            ipcController.getOrCreateConnection(hostDev.did);
                            ipcController.startWithPassword(hostDev.did, hostDev.pw);
                        }
                    });
        }
        // Also reached for any state value other than 0 to 3, which is refused without any prompt.
        return false;
    }
}
