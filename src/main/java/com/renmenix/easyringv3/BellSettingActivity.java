/*
 * Shows and edits the settings of one doorbell camera on a host device: its name, motion detection
 * level and ringing volume, plus read-only power, mode and version. onCreate reads the device id
 * and camera index from the intent, looks up the host record and fills the views. onResume
 * registers the activity as the connection manager's listener and sends three query commands.
 * Replies come in through the listener callbacks, which pack the device id, a status or command
 * code and the response bytes into a Message for deviceMsgHandler; each case there updates the
 * cached online state, the level fields or the views, and closes the shared loading dialog. Edits
 * go through saveHostName and the two option dialogs in onClick, which check the online state,
 * show the loading dialog and send a set command whose reply closes it.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.activity.UnlockSettingActivity;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click, key and connection listener, so onClick dispatches by view id and
 * the ActionListener callbacks feed deviceMsgHandler.
 */
public class BellSettingActivity extends AppCompatActivity implements View.OnClickListener, ActionListener, View.OnKeyListener {
    private View offsetView;
    private TextView titleView;
    private EditText hostNameEdit;
    private ImageButton hostNameButton;
    private TextView modeView;
    private TextView powerView;
    private TextView versionView;

    private RelativeLayout motionLayout;
    private RelativeLayout imageLayout;
    private RelativeLayout unlockLayout;

    /**
     * One dialog reference is shared by every request. Each reply case that ends a request
     * dismisses it and sets it to null, and a new request replaces the reference.
     */
    private CountdownLoadingDialog loadingDialog = null; //加载框
    private HostDevBean hostDev;
    /**
     * Both static fields are written in onCreate. deviceId is also compared with each reply's did
     * to decide whether that reply may close this screen's dialog.
     */
    public static String deviceName;
    public static String deviceId;
    /**
     * savedName is the name last accepted, either the initial one or one the device echoed back;
     * pendingName is the name sent in the latest rename request, compared with the echo in the
     * 33115 reply.
     */
    private String savedName;
    private String pendingName;
    /**
     * Set to 1 in onCreate and back to 0 in onDestroy.
     */
    public static int activityVisible;
    private DeviceConnectionManager ipcamClient = null;
    /**
     * Index into the host's camera list; the default of -1 means the extra was missing and makes
     * onCreate finish.
     */
    private int devIndex = -1;
    /**
     * The texts hold the description of the current level exactly as it appears in the option
     * lists, so the matching option can be ticked. motionLevel is an index 0 to 3 into
     * motionOptions, and volumeLevel an index 0 to 2 into volumeOptions.
     */
    private String motionLevelText, volumeLevelText;
    private int motionLevel = 0;
    private int volumeLevel = 0;
    /**
     * Both lists are filled in initOptions and share the low, mid and high bean objects, so a
     * check flag set through one list shows in the other; each onClick case resets every flag in
     * its list before showing it.
     */
    private List<MoreServiceDetailBean> motionOptions = new ArrayList<MoreServiceDetailBean>();
    private List<MoreServiceDetailBean> volumeOptions = new ArrayList<MoreServiceDetailBean>();
    int spareCounter = 0;
    /**
     * Starts at 1 and goes down by one on each 807 reply; the loading dialog is closed in that
     * case only when the count reaches zero.
     */
    private int pendingCommands = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bell_setting_activity);
        // Keeps the screen on and starts with the keyboard hidden, so it does not pop up for the
        // name field when the screen opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // offsetView is assigned inline and passed to the status bar utility as the view it
        // offsets.
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));
        activityVisible = 1;
        deviceId = getIntent().getStringExtra("_did");
        devIndex = getIntent().getIntExtra("dev_index", -1);

        // Both extras are needed to find the camera, so the activity closes before hostDev is
        // touched.
        if (devIndex < 0 || deviceId == null) {
            finish();
            return;
        }

        hostDev = HostFragment.findHost(this, deviceId);

        // The camera's raw name bytes become the displayed name, which initViews also stores as
        // savedName.
        byte[] name = hostDev.getstCamList().get(devIndex).name;
        deviceName = ToastUtil.bytesToString(name);
        initViews();

        // A null manager only produces a toast here.
        ipcamClient = DeviceConnectionManager.getInstance();
        if (ipcamClient == null)
            ToastUtil.showToast(this, getString(R.string.init_fail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityVisible = 0;
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.door_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        //设置返回图标
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The back icon just closes the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hostNameEdit = findViewById(R.id.et_host_name);
        hostNameButton = findViewById(R.id.ibtn_setting_host_name);
        hostNameButton.setOnClickListener(this);
        modeView = findViewById(R.id.tv_mode);
        powerView = findViewById(R.id.tv_power);
        versionView = findViewById(R.id.tv_version);

        // savedName starts equal to the displayed text, so submitting unchanged text is a no-op in
        // saveHostName.
        savedName = deviceName;
        hostNameEdit.setText(deviceName);
        hostNameEdit.setOnKeyListener(this);
        // When the field gains focus, a shared device gets a hint dialog and the field is
        // unfocused with the keyboard hidden, so its name cannot be edited. An owned device shows
        // the save button instead, and the button hides again when focus leaves.
        hostNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (hostDev.isShareDevice) {
                        final HintDialog cdg = HintDialog.getInstance();
                        cdg.show(BellSettingActivity.this,
                                getText(R.string.dialog_hint).toString(),
                                getText(R.string.share_device_not_setting2).toString(),
                                getText(R.string.host_setting_close).toString(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cdg.dismiss();
                                    }
                                });
                        ((InputMethodManager) BellSettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(BellSettingActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        hostNameEdit.clearFocus();
                        // Hiding the cursor keeps the field from looking editable after it loses
                        // focus.
                        hostNameEdit.setCursorVisible(false);
                        return;
                    }

                    hostNameButton.setVisibility(View.VISIBLE);
                } else {
                    hostNameButton.setVisibility(View.GONE);
                }
            }
        });

        initOptions();
        motionLayout = findViewById(R.id.rl_host_motion_setting);
        motionLayout.setOnClickListener(this);
        imageLayout = findViewById(R.id.rl_host_image_setting);
        imageLayout.setOnClickListener(this);
        unlockLayout = findViewById(R.id.rl_host_unlock_setting);
        unlockLayout.setOnClickListener(this);
    }

    /**
     * List order sets the index mapping. Volume index 0, 1, 2 means low, mid, high, the byte sent
     * in the 33290 request and read from the 33289 reply. Motion index 0 to 3 means close to high
     * and is multiplied by 25 when sent.
     */
    private void initOptions() {
        MoreServiceDetailBean closeBean = new MoreServiceDetailBean();
        closeBean.setDes(getString(R.string.host_setting_close));
        closeBean.setIsCheck(false);

        MoreServiceDetailBean lowBean = new MoreServiceDetailBean();
        lowBean.setDes(getString(R.string.host_setting_low));
        lowBean.setIsCheck(false);

        MoreServiceDetailBean midBean = new MoreServiceDetailBean();
        midBean.setDes(getString(R.string.host_setting_midui));
        midBean.setIsCheck(false);

        MoreServiceDetailBean hightBean = new MoreServiceDetailBean();
        hightBean.setDes(getString(R.string.host_setting_hight));
        hightBean.setIsCheck(false);

        MoreServiceDetailBean hz50Bean = new MoreServiceDetailBean();
        hz50Bean.setDes("50HZ");
        hz50Bean.setIsCheck(false);

        MoreServiceDetailBean hz60Bean = new MoreServiceDetailBean();
        hz60Bean.setDes("60HZ");
        hz60Bean.setIsCheck(false);

        // volumeOptions has no close entry, so its index 0 is low.
        volumeOptions.add(lowBean);
        volumeOptions.add(midBean);
        volumeOptions.add(hightBean);

        // motionOptions starts with close, so each shared bean's index here is one higher than in
        // volumeOptions.
        motionOptions.add(closeBean);
        motionOptions.add(lowBean);
        motionOptions.add(midBean);
        motionOptions.add(hightBean);
    }

    /**
     * The checks run in order: online, non-empty, changed, no emoji, at most 24 bytes. Only then
     * is the dialog shown and the request sent. Example: nine Chinese characters take 3 UTF-8
     * bytes each, 27 bytes in all, which exceeds 24 and brings up the rule dialog.
     */
    private void saveHostName(String name) {
        if (!isDeviceOnline(this, hostDev)) {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
            return;
        }

        //空名字
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_name_empt));
            return;
        }

        //名字未修改的提交
        if (name.equals(savedName))
            return;

        if (ToastUtil.containsEmoji(name.trim())) {
            ToastUtil.showToast(this, getString(R.string.nick_name_emoji));
            return;
        }

        // On Android the default charset is UTF-8, so this counts the same bytes that are encoded
        // below; the 24-byte limit matches the buffer below and the 24 bytes compared in the
        // reply.
        if (name.getBytes().length > 24) {
            final HintDialog cdg = HintDialog.getInstance();
            cdg.show(this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.host_setting_name_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdg.dismiss();
                        }
                    });
            return;
        }

        //提交名字
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        try {
            // The requested name is stored before sending so the reply handler can compare the
            // echoed name with it.
            pendingName = name;
            byte[] fullName = new byte[24];
            byte[] nameBytes = name.getBytes("utf-8");
            int nameLen = nameBytes.length;
            // The length check above keeps this copy within the 24-byte buffer; the rest of the
            // buffer stays zero.
            System.arraycopy(nameBytes, 0, fullName, 0, nameLen);

            //发送修改设备名称的命令
            byte[] vProbuff = AVIOCTRLDEFs.SMsgAVIoctrlSetDevofcamNameReq.parseContent(hostDev.getstCamList().get(devIndex).channel, nameBytes);
            CameraCommand cameraCommand = new CameraCommand(deviceId, 0, 33114, vProbuff);
            ipcamClient.sendCommand(cameraCommand);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status callbacks carry no payload: the status (0 to 3 in the handler) becomes msg.what and
     * resp is null. The handler was created on the main thread together with the activity, so
     * posting to it moves view and dialog updates onto that thread.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        if (actionData != null) {
            String did = actionData.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);

            Message msg = deviceMsgHandler.obtainMessage();
            msg.what = actionData.status;
            msg.setData(bundle);
            deviceMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {

    }

    /**
     * Command replies arrive here: the first int of the payload is the command id used as
     * msg.what, and the bytes become resp. Status codes and command ids share one switch, for
     * example 16 for the login reply.
     */
    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData != null) {
            IntBytePair payload = actionData.payload;
            byte[] bytes = payload.bytes;
            int[] cmd = payload.ints;
            String did = actionData.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", bytes);

            Message msg = deviceMsgHandler.obtainMessage();
            msg.what = cmd[0];
            msg.setData(bundle);
            deviceMsgHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> arrayList) {

    }

    /**
     * Messages for a device that HostFragment cannot find are dropped. Otherwise the online field
     * of the found record is updated and, for this screen's device, the loading dialog is closed.
     */
    private Handler deviceMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            final String did = bundle.getString("did");
            CameraData camera = HostFragment.findHost(BellSettingActivity.this, did);
            if (camera == null)
                return;

            Log.i("aaaa", "cmd_id:" + msg.what + "==data:" + resp);
            switch (msg.what) {
                case 0: //连接断开
                    // Only a disconnect of this screen's device closes its dialog; any device's
                    // record still goes to 0.
                    if (did.equals(deviceId) && loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.connstus_disconnect));
                    }

                    camera.online = 0;
                    break;

                case 1: //连接中
                    camera.online = 1;
                    break;

                case 2: //连接成功，需要时发送登录命令
                    // Device type 1 needs a login: its state stays 1 and command 16 is sent with
                    // the encoded password, and case 16 then sets 2 or 3. Other types are marked
                    // online (2) at once.
                    if (ipcamClient.getDeviceType(did) == 1) {
                        camera.online = 1;
                        CameraCommand cmd = new CameraCommand(
                                did,
                                0,
                                16,
                                ToastUtil.PasswordEncoder.encode(camera.pw.getBytes())
                        );
                        ipcamClient.sendCommand(cmd);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(BellSettingActivity.this, getString(R.string.connstus_connected));
                        }
                        camera.online = 2;
                    }
                    break;

                case 3: //密码错误
                    //设置在线状态
                    camera.online = 3;
                    ToastUtil.showToast(BellSettingActivity.this, getString(R.string.connstus_wrong_password));
                    break;

                case 16: //设备登录请求返回
                    // The 4-byte guard keeps readInt inside the array; a short login reply is
                    // ignored and leaves the online state as it was.
                    if (!hasBytes(resp, 4)) {
                        break;
                    }
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        camera.online = 2;
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(BellSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        camera.online = 3;
                        if (did.equals(deviceId) && loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(BellSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;

                // The volume index is the second byte. Values above 2 fall back to 0, so a byte of
                // 5 shows as low.
                case 33289: // 获取音量大小返回
                    if (!hasBytes(resp, 2)) {
                        break;
                    }
                    byte[] volumeResp = resp;
                    byte currentVolume = volumeResp[1];
                    Log.i("aaaa", "volume:" + currentVolume);
                    if (currentVolume > 2) {
                        currentVolume = 0;
                        Log.i("aaaa", "error volume:" + currentVolume);
                    }

                    switch (currentVolume) {
                        case 0:
                            volumeLevelText = getString(R.string.host_setting_low);
                            break;

                        case 1:
                            volumeLevelText = getString(R.string.host_setting_midui);
                            break;

                        case 2:
                            volumeLevelText = getString(R.string.host_setting_hight);
                            break;
                    }

                    // The stored index preselects the volume dialog and lets onConfirm skip a
                    // choice equal to the current level.
                    volumeLevel = currentVolume;
                    break;

                // The dialog is closed before the length check, so it goes away even when the
                // reply is short.
                case 805: //设置移动侦测返回
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!hasBytes(resp, 4)) {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                        break;
                    }
                    int motion = ByteUtils.readInt(resp, 0);
                    if (motion == 0) {//成功
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;

                case 33291: // 设置音量大小返回
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!hasBytes(resp, 4)) {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                        break;
                    }
                    int setVolume = ByteUtils.readInt(resp, 0);
                    if (setVolume == 0) {//成功
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;

                // The reply holds a result int at offset 0 and the level at offset 4. Level 0 maps
                // to close, 1 to 25 to low, 26 to 50 to mid, anything else to high. Since the set
                // request sends index times 25, the values 25, 50 and 75 come back as low, mid and
                // high.
                case 807: // 获取侦测等级返回
                    pendingCommands--;
                    if (pendingCommands == 0) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    if (!hasBytes(resp, 8)) {
                        break;
                    }
                    int motionResult = ByteUtils.readInt(resp, 0);
                    int currentLevel = ByteUtils.readInt(resp, 4);
                    if (currentLevel == 0) {
                        motionLevelText = getString(R.string.host_setting_close);
                        motionLevel = 0;
                    } else if (currentLevel > 0 && currentLevel <= 25) {
                        motionLevelText = getString(R.string.host_setting_low);
                        motionLevel = 1;
                    } else if (currentLevel > 25 && currentLevel <= 50) {
                        motionLevelText = getString(R.string.host_setting_midui);
                        motionLevel = 2;
                    } else {
                        motionLevelText = getString(R.string.host_setting_hight);
                        motionLevel = 3;
                    }
                    break;

                // Layout: power int at 0, mode at bytes 4 to 20, version at bytes 20 to 44. A
                // reply of at least 20 bytes passes; Arrays.copyOfRange pads with zeros past the
                // end, so a 30-byte reply yields a version whose last 14 bytes are zero.
                case 33113: // 门铃信息返回
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    if (!hasBytes(resp, 20)) {
                        break;
                    }
                    int power = ByteUtils.readInt(resp, 0);
                    powerView.setText(Integer.toString(power) + "%");

                    byte[] modeByte = Arrays.copyOfRange(resp, 4, 20);
                    String mode = ToastUtil.bytesToString(modeByte);
                    modeView.setText(mode);

                    byte[] versionByte = Arrays.copyOfRange(resp, 20, 44);
                    String version = ToastUtil.bytesToString(versionByte);
                    versionView.setText(version);

                    Log.i("aaaa", "power:" + power + "--mode:" + mode + "--version:" + version);
                    break;
                case 33115: // 修改设备名称返回
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (!hasBytes(resp, 24)) {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                        break;
                    }
                    // The 24 echoed name bytes go into a zero-filled 28-byte buffer, so the copy
                    // always ends in zero bytes.
                    byte[] fullName = new byte[28];
                    System.arraycopy(resp, 0, fullName, 0, 24);

                    String retrun_name = ToastUtil.bytesToString(fullName);
                    Log.i("aaaa", "retrun_name:" + retrun_name);
                    // Success means the device echoed back exactly the requested name. Only then
                    // is the cached name updated.
                    if (retrun_name.equals(pendingName)) {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));

                        byte[] camNameByte = hostDev.getstCamList().get(devIndex).name;
                        // The cached camera record gets the raw echoed bytes, copying no more than
                        // the smaller of 24 and its own array length.
                        System.arraycopy(resp, 0, camNameByte, 0, Math.min(24, camNameByte.length));
                        savedName = pendingName;

                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Only state 2 counts as online. States 0, 1 and 3 show a toast giving the reason; any other
     * value returns false without a message. Saving the name and both option confirms call this
     * first.
     */
    public boolean isDeviceOnline(Context context, HostDevBean dev) {
        if (dev.online == 2) {
            return true;
        }

        if (dev.online == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
        } else if (dev.online == 3) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
        } else if (dev.online == 0) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
        }

        return false;
    }

    /**
     * False for null or for fewer than length bytes; each reply case calls it before reading from
     * resp.
     */
    private static boolean hasBytes(byte[] data, int length) {
        return data != null && data.length >= length;
    }

    /**
     * Handles JSON replies. what 1 treats status "0" as success and copies the edit text into
     * hostDev.name and savedName, otherwise it shows the reply's error text. what 2 maps status
     * codes 0 to -4 to messages. Any parse exception is only printed.
     */
    private Handler serverMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                JSONObject json;
                String status;
                switch (msg.what) {
                    case 1:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        if (msg.obj != null) {
                            json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                status = json.getString("status");
                                if (status != null && "0".equals(status)) {
                                    ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));
                                    //更新名字
                                    hostDev.name = hostNameEdit.getText().toString();
                                    savedName = hostNameEdit.getText().toString();
                                } else { //提示错误信息
                                    ToastUtil.showToast(BellSettingActivity.this, json.getString("error"));
                                }
                            }
                        } else {
                            ToastUtil.showToast(BellSettingActivity.this, getString(R.string.sys_err));
                        }
                        break;

                    case 2:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        if (msg.obj != null) {
                            String statusJson = msg.obj.toString();
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type
                            // GsonResultBean<String> for Gson.
                            GsonResultBean<String> resultBean = gson.fromJson(statusJson,
                                    new TypeToken<GsonResultBean<String>>() {
                                    }.getType());

                            status = resultBean.getStatus();
                            if ("0".equals(status)) {
                                ToastUtil.showToast(BellSettingActivity.this, getString(R.string.host_setting_success));
                            } else if ("-1".equals(status)) {
                                ToastUtil.showToast(BellSettingActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(status)) {
                                ToastUtil.showToast(BellSettingActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-3".equals(status)) {
                                ToastUtil.showToast(BellSettingActivity.this, getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)) {
                                ToastUtil.showToast(BellSettingActivity.this, getString(R.string.not_login));
                            }
                        } else {
                            ToastUtil.showToast(BellSettingActivity.this, getString(R.string.sys_err));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        // The shared-device check runs before the switch, so every clickable view on this screen
        // is blocked for shared devices, including the unlock entry.
        if (hostDev.isShareDevice) {
            final HintDialog cdg = HintDialog.getInstance();
            cdg.show(this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.share_device_not_setting2).toString(),
                    getText(R.string.host_setting_close).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cdg.dismiss();
                        }
                    });
            return;
        }

        switch (vId) {
            case R.id.ibtn_setting_host_name:
                //保存名字
                saveHostName(hostNameEdit.getText().toString());
                break;

            case R.id.rl_host_image_setting:
                // Ticks the option whose description equals the current level text; before the
                // 33289 reply the text is null and no option is ticked.
                for (MoreServiceDetailBean p : volumeOptions) {
                    if (p.getDes().equals(volumeLevelText)) {
                        p.setIsCheck(true);
                    } else {
                        p.setIsCheck(false);
                    }
                }

                HostSettingDialog volumeDialog = new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean param, int selectedIndex) {
                        if (!isDeviceOnline(BellSettingActivity.this, hostDev)) {
                            return;
                        }

                        // Choosing the level already in effect sends nothing.
                        if (volumeLevel == selectedIndex) {
                            return;
                        }

                        loadingDialog = new CountdownLoadingDialog(BellSettingActivity.this, getString(R.string.dialog_loading), false);
                        loadingDialog.show();

                        // The local level changes when the request is sent, not when the 33291
                        // reply comes in.
                        volumeLevelText = param.getDes();
                        volumeLevel = selectedIndex;

                        byte channel = (byte) hostDev.getstCamList().get(devIndex).channel;
                        // The chosen index (0 to 2) is sent as the volume byte.
                        byte[] payload = AVIOCTRLDEFs.SMsgAVIoctrlSetDoorbellVolumeReq.createBuff(channel, (byte) selectedIndex);

                        CameraCommand cameraCommand = new CameraCommand(deviceId, 0, 33290, payload);
                        ipcamClient.sendCommand(cameraCommand);


                        //遍历并且更新
                        for (MoreServiceDetailBean p : volumeOptions) {
                            if (p.getDes().equals(param.getDes())) {
                                p.setIsCheck(true);
                            } else {
                                p.setIsCheck(false);
                            }
                        }
                    }
                };

                volumeDialog.setSelectedIndex(volumeLevel);
                volumeDialog.showDialog(BellSettingActivity.this, volumeOptions, 3);
                break;

            case R.id.rl_host_motion_setting:
                //设置选中
                for (MoreServiceDetailBean p : motionOptions) {
                    if (p.getDes().equals(motionLevelText)) {
                        p.setIsCheck(true);
                    } else {
                        p.setIsCheck(false);
                    }
                }

                HostSettingDialog dialog = new HostSettingDialog() {
                    @Override
                    public void onConfirm(MoreServiceDetailBean param, int selectedData) {
                        if (!isDeviceOnline(BellSettingActivity.this, hostDev)) {
                            return;
                        }

                        // Choosing the level already in effect sends nothing.
                        if (motionLevel == selectedData) {
                            return;
                        }

                        loadingDialog = new CountdownLoadingDialog(BellSettingActivity.this, getString(R.string.dialog_loading), false);
                        loadingDialog.show();

                        motionLevelText = param.getDes();
                        motionLevel = selectedData;
                        // The index times 25 is sent; for example mid (2) becomes 50, which the
                        // 807 reply maps back to mid.
                        byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(hostDev.getstCamList().get(devIndex).channel, selectedData * 25);
                        CameraCommand context = new CameraCommand(deviceId, 0, 804, buff);
                        ipcamClient.sendCommand(context);

                        //遍历并且更新
                        for (MoreServiceDetailBean p : motionOptions) {
                            if (p.getDes().equals(param.getDes())) {
                                p.setIsCheck(true);
                            } else {
                                p.setIsCheck(false);
                            }
                        }
                    }
                };

                dialog.setSelectedIndex(motionLevel);
                dialog.showDialog(BellSettingActivity.this, motionOptions, 2);
                break;

            case R.id.rl_host_unlock_setting:
                // Passes the same two extras onCreate needs, so the unlock screen can find the
                // same camera.
                Intent it = new Intent(this, UnlockSettingActivity.class);
                it.putExtra("_did", deviceId);
                it.putExtra("dev_index", devIndex);
                startActivity(it);
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // On a match the name is saved, the save button and keyboard are hidden, focus is cleared
        // and the event is consumed; any other key is passed on.
        if (keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == EditorInfo.IME_ACTION_DONE) {

            //保存名字
            saveHostName(hostNameEdit.getText().toString());
            hostNameButton.setVisibility(View.GONE);

            //去掉键盘
            ((InputMethodManager) BellSettingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(BellSettingActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            hostNameEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set again on every resume, so replies reach this activity after
        // returning from the unlock screen.
        ipcamClient.setListener(this);

        // 获取设备类型和版本
        byte[] vProbuff = AVIOCTRLDEFs.SMsgAVIoctrlGetDevofcamInfoReq.createBuff(hostDev.getstCamList().get(devIndex).channel);
        CameraCommand cameraContext = new CameraCommand(deviceId, 0, 33112, vProbuff);
        ipcamClient.sendCommand(cameraContext);

        byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(hostDev.getstCamList().get(devIndex).channel);
        CameraCommand context = new CameraCommand(deviceId, 0, 806, buff);
        ipcamClient.sendCommand(context);

        byte[] payload = AVIOCTRLDEFs.SMsgAVIoctrlGetDoorbellVolumeReq.createBuff(hostDev.getstCamList().get(devIndex).channel);
        CameraCommand cc = new CameraCommand(deviceId, 0, 33288, payload);
        ipcamClient.sendCommand(cc);
    }
}
