/*
 * Provides the settings screen for one host device: renaming it, changing its password, rebooting
 * it, choosing the push alert sound, turning push subscription on or off, and opening sub-screens
 * for storage, time, Wi-Fi, sound, push and system info. Device commands go out through the shared
 * DeviceConnectionManager. The onStatusChanged and onAlarmChanged callbacks turn each reply into a
 * Message on cameraHandler, using either the connection status or the first payload int as its
 * what code. Server updates run as HttpTask requests whose replies come back on a handler, keyed
 * by a request code. Shared fields carry state between a request and its reply: loadingDialog,
 * pendingName, newPassword, soundName, selectedSoundIndex, switchStatus and pendingAction.
 * onCreate must set deviceId and device before initViews runs, and onResume must register the
 * listener before it sends the get-name request.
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.activity.TFCardSettingActivity;
import com.renmenix.easyringv3.adapter.ChangePasswordDialog;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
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
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import push.client.DeviceHub;

/**
 * Settings screen for one host device, picked by the "_did" extra. Device commands go through
 * DeviceConnectionManager; the replies and connection-state changes come back on cameraHandler.
 * Server-side changes go through HttpTask, whose replies come back on pushHttpHandler or
 * settingHttpHandler.
 */
public class HostSettingActivity extends AppCompatActivity implements OnClickListener,
        ActionListener, OnKeyListener {

    private EditText nameEdit;
    private TextView pwdSettingView;
    private TextView pushPeriodView;
    private ImageButton nameEditButton;
    private TextView soundView;
    /**
     * Name taken from the "hostName" extra. It fills the edit box at start and seeds savedName.
     */
    private String initialName;
    private String deviceId;
    private String deviceType;
    /**
     * Last name the server accepted. renameDevice returns without sending anything when the
     * entered text equals it, and settingHttpHandler case 1 updates it after a successful save.
     */
    private String savedName;
    private RelativeLayout  pushPeriodLayout, wifiSettingLayout;
    private RelativeLayout pushSettingLayout, soundSettingLayout;
    private RelativeLayout timeSettingLayout;
    private SwitchButton visibleSwitch;
    /**
     * True only while revertSwitch is setting the switch back, so the change listener ignores that
     * change and does not start a second subscription request.
     */
    private boolean revertingSwitch = false;
    private TextView titleView;
    /**
     * 1 means push subscription is on, any other value means off. It is loaded from the preference
     * key deviceId + "_switch" and written back under the same key after a successful change.
     */
    private int switchStatus = 0;
    /**
     * These values are held between a request and its reply. The password pair is kept for the 819
     * reply and the server call that follows it, pendingName for the 1108 reply, and soundName is
     * both displayed and sent to the push server.
     */
    private String oldPassword, newPassword, pendingName, soundName;
    /**
     * Chooses which request pushHttpHandler sends once a mapping reply (what 2) supplies a mid: 0
     * sends the push on/off update and 1 sends the sound update. updatePushSound sets it to 1.
     */
    private int pendingAction = 0;
    /**
     * Index picked in the sound dialog. It is saved to preferences only after the server accepts
     * the new sound, in pushHttpHandler case 1.
     */
    private int selectedSoundIndex = 0;
    /**
     * One progress dialog shared by every request. Each request creates and shows it, and the
     * matching reply handler dismisses it and sets the field to null, so a later request replaces
     * any earlier reference.
     */
    private CountdownLoadingDialog loadingDialog = null;
    private View offsetView;
    /**
     * Singleton fetched in onCreate. Every device command, reconnect and listener registration
     * goes through it.
     */
    private DeviceConnectionManager smartconnectClient = null;
    /**
     * Device record returned by HostFragment.findHost for deviceId. Its online, pw, name, ch,
     * dev_type and isShareDevice fields drive the checks and requests below.
     */
    private HostDevBean device;
    private TextView formatView;
    private RelativeLayout sysInfoLayout;
    private List<MoreServiceDetailBean> moreServiceDetails = new ArrayList<>();

    /**
     * Hides the soft keyboard before finishing. This happens only when the input method is active
     * and a focused view with a window token exists, and the nested checks keep it from
     * dereferencing a null focus.
     */
    private void exitPage() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            if (getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            0);
                }
            }
        }
        finish();
    }

    /**
     * Uses deviceId and device, so onCreate must set both before calling this. Preference keys are
     * built from deviceId, and the share check reads device.isShareDevice.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_setting_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        nameEdit = (EditText) findViewById(R.id.et_host_name);
        nameEditButton = (ImageButton) findViewById(R.id.ibtn_setting_host_name);
        visibleSwitch = (SwitchButton) findViewById(R.id.st_vilibale);
        pwdSettingView = (TextView) findViewById(R.id.tv_host_pwd_setting);
        pushPeriodView = (TextView) findViewById(R.id.tv_host_tuisong_shengying);
        formatView = (TextView) findViewById(R.id.tv_host_geshihua);
        timeSettingLayout = (RelativeLayout) findViewById(R.id.rl_host_time_setting);
        soundView = (TextView) findViewById(R.id.tv_pushsoud);
        soundName = InputValidator.getString(HostSettingActivity.this, deviceId + "_" + "soundname", "alarmsound");
        soundView.setText(soundName);
        pushPeriodLayout = (RelativeLayout) findViewById(R.id.rl_host_tuisong_shengying);
        wifiSettingLayout = (RelativeLayout) findViewById(R.id.rl_host_wifi_setting);
        soundSettingLayout = (RelativeLayout) findViewById(R.id.rl_host_sound_setting);
        soundSettingLayout.setOnClickListener(this);
        pushSettingLayout = (RelativeLayout) findViewById(R.id.rl_host_push_setting);
        pushSettingLayout.setOnClickListener(this);


        nameEditButton.setOnClickListener(this);
        pwdSettingView.setOnClickListener(this);
        pushPeriodView.setOnClickListener(this);
        formatView.setOnClickListener(this);
        timeSettingLayout.setOnClickListener(this);
        pushPeriodLayout.setOnClickListener(this);
        wifiSettingLayout.setOnClickListener(this);
        // Any stored value other than 1 shows the switch as off.
        switchStatus = InputValidator.getInt(HostSettingActivity.this, deviceId + "_switch");
        Log.i("aaaa", "switch_status:" + switchStatus);
        if (switchStatus == 1) {
            visibleSwitch.setChecked(true);
        }else{
            visibleSwitch.setChecked(false);
        }
        // The listener is attached after setChecked above, so setting the initial state from
        // preferences does not send a subscription request.
        visibleSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Skips changes made by revertSwitch. Without this check, undoing a failed change
                // would request the opposite state, and that could fail and flip the switch again.
                if (!revertingSwitch) {
                    setSwitchState(b);
                }
            }
        });
        sysInfoLayout = (RelativeLayout) findViewById(R.id.rl_sys_info);
        sysInfoLayout.setOnClickListener(this);
        findViewById(R.id.tv_host_reboot).setOnClickListener(this);
        // savedName starts equal to the displayed name, so pressing rename without editing sends
        // no command.
        savedName = initialName;
        nameEdit.setText(initialName);
        // On a shared device the name field cannot take focus. Because the rename button is shown
        // only while the field has focus, it never appears; onClick also blocks a shared device
        // separately.
        if (device.isShareDevice) {
            nameEdit.setFocusable(false);
        }
        nameEdit.setOnKeyListener(this);
        // The rename button is visible only while the name field has focus.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    nameEditButton.setVisibility(View.VISIBLE);
                } else {
                    nameEditButton.setVisibility(View.GONE);
                }

            }
        });
        // Stored index into CommUtil.soundRawIds. Any value not below the array length falls back
        // to 0; for example, 7 with a five-entry array becomes 0.
        int sound_index = InputValidator.getInt(HostSettingActivity.this, deviceId + "_soundIndex");
        if (sound_index < CommUtil.soundRawIds.length)
            sound_index = sound_index;
        else
            sound_index = 0;
        soundName = getResources().getResourceEntryName(CommUtil.soundRawIds[sound_index]);
        soundView.setText(soundName);
    }

    /**
     * Turns push subscription on or off through DeviceHub. A missing or empty DeviceHub.channelId
     * fails at once with a toast and puts the switch back. Otherwise enableSubscribe runs on a new
     * thread, and the toasts and switch revert are posted back with runOnUiThread.
     */
    private void setSwitchState(final boolean b) {
        String local = DeviceHub.channelId;
        if (local == null || local.length() == 0) {
            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_push_fail));
            revertSwitch(b);
            return;
        }
        loadingDialog = new CountdownLoadingDialog(HostSettingActivity.this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a return value of 1 counts as success. Any other value shows the failure
                // toast and reverts the switch.
                int result = DeviceHub.getInstance().enableSubscribe(b,device.did, "easyringJS", 10001);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (result == 1) {
                    // switchStatus takes the requested state and is persisted under the same key
                    // that initViews reads on the next visit.
                    switchStatus = b ? 1 : 0;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                        }
                    });
                    InputValidator.putInt(HostSettingActivity.this, deviceId + "_switch", switchStatus);

                }
                else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_fail));
                            // The revert runs on the UI thread because it changes the switch view.
                            revertSwitch(b);
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Puts the switch back to the opposite of b while the guard flag is raised. For example, if
     * the user turns it on (b = true) and the request fails, the switch returns to off without
     * another call to setSwitchState.
     */
    private void revertSwitch(boolean b) {
        revertingSwitch = true;
        visibleSwitch.setChecked(!b);
        revertingSwitch = false;
    }
    /**
     * Handles replies from the push server by request code. Code 0 is the push on/off update, 1 is
     * the sound update, and 2 is the mapping request that returns a mid. A "status" of "0" means
     * success, and other replies show the server's "error" text or a generic failure toast.
     */
    private Handler pushHttpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String isPush = json.getString("status");
                                if (null != isPush) {
                                    if ("0".equals(isPush)) {
                                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                                        InputValidator.putInt(HostSettingActivity.this, deviceId + "_" + "switch", switchStatus == 0 ? 1 : 0);
                                        if (switchStatus == 0) {
                                            switchStatus = 1;
                                        } else {
                                            switchStatus = 0;
                                        }
                                    } else {
                                        ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                                    }
                                } else {
                                    ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                                }
                            } else {
                                ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The loading dialog was created in updatePushSound and is dismissed here whether
                // the sound update succeeded or not.
                case 1:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null) {
                        try {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            if (json.has("status")) {
                                String isPush = json.getString("status");
                                if (null != isPush) {
                                    if ("0".equals(isPush)) {
                                        // soundName was already set by updatePushSound. Only now
                                        // is the picked index persisted under deviceId +
                                        // "_soundIndex", the key initViews reads.
                                        soundView.setText(soundName);
                                        Log.i("aaaa", "setpushsound:" + selectedSoundIndex);
                                        InputValidator.putInt(HostSettingActivity.this, deviceId + "_" + "soundIndex", selectedSoundIndex);
                                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                                    } else {
                                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_fail));
                                    }
                                } else {
                                    ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                                }
                            } else {
                                ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // The mapping reply is parsed as a flat string map with Gson. On status "0" with
                // both mid and did present, the mid is cached under did + "_m", the key that
                // updatePushSound checks before sending a sound update.
                case 2:
                    if (msg.obj != null) {
                        Map<String, String> result = new Gson().fromJson(msg.obj
                                .toString(), new TypeToken<Map<String, String>>() {
                        }.getType());
                        if (result != null && result.containsKey("status")) {
                            if ("0".equals(result.get("status"))) {
                                if (result.containsKey("mid")
                                        && result.containsKey("did")) {
                                    String mid = result.get("mid");
                                    String did = result.get("did");
                                    InputValidator.putString(HostSettingActivity.this, did + "_m", mid);
                                    // The follow-up request reuses pushHttpHandler. Its reply
                                    // lands in case 0 or 1, and that case dismisses the loading
                                    // dialog that is still showing.
                                    if (pendingAction == 0) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("mid", mid);
                                        params.put("ispush", switchStatus == 0 ? "1" : "0");

                                        Map<String, String> paramMap = new HashMap<String, String>();
                                        paramMap.put("url", "https://push.service.example/icp/updatepush.html");

                                        new HttpTask(pushHttpHandler, 0).execute(paramMap, params);
                                    } else if (pendingAction == 1) {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("mid", InputValidator.getString(HostSettingActivity.this, deviceId + "_" + "m", ""));
                                        params.put("soundname", soundName);

                                        Map<String, String> paramMap = new HashMap<String, String>();
                                        paramMap.put("url", "https://push.service.example/icp/updatesound.html");

                                        new HttpTask(pushHttpHandler, 1).execute(paramMap, params);
                                    }

                                } else {
                                    // In every failure branch of the mapping reply no follow-up
                                    // request is sent, so the dialog is dismissed here and the
                                    // server's "result" text or a system error is shown.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtil.showToast(HostSettingActivity.this, result.get("result"));
                                }
                            } else {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtil.showToast(HostSettingActivity.this, result.get("result"));
                            }
                        } else {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.sys_err));
                        }
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.sys_err));
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Sends the chosen sound to the push server. When a mid is already cached for this device, the
     * sound update goes out directly and its reply lands in case 1. Otherwise the device is first
     * mapped to this app's push token, with pendingAction set to 1 so that the case 2 reply sends
     * the sound update next.
     */
    private void updatePushSound(String soundName) {
        loadingDialog = new CountdownLoadingDialog(HostSettingActivity.this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        this.soundName = soundName;
        if (!"".equals(InputValidator.getString(HostSettingActivity.this, deviceId + "_" + "m", ""))) {
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mid", InputValidator.getString(HostSettingActivity.this, deviceId + "_" + "m", ""));
            paramMap.put("soundname", soundName);

            Map<String, String> urlMap = new HashMap<String, String>();
            urlMap.put("url", "https://push.service.example/icp/updatesound.html");

            new HttpTask(pushHttpHandler, 1).execute(urlMap, paramMap);
        } else {
            pendingAction = 1;
            String tokenStr = InputValidator.getString(HostSettingActivity.this, "gcm_token", "");
            // Without a stored token no mapping request can be built, so the dialog is dismissed
            // and nothing is sent.
            if (tokenStr == null || "".equals(tokenStr)) {
                ToastUtil.showToast(HostSettingActivity.this, "token error");
                loadingDialog.dismiss();
                return;
            }
            // The os value depends on the token format: "3" when the token contains '@', otherwise
            // "1".
            String os = tokenStr.contains("@") ? "3" : "1";

            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("pkgname", getPackageName());
            paramMap.put("token", tokenStr);
            paramMap.put("imei", CommUtil.getDeviceId2(HostSettingActivity.this));
            paramMap.put("os", os);
            paramMap.put("did", deviceId);
            paramMap.put("lang", DateUtil.getLanguageCode(HostSettingActivity.this));
            // deviceType comes from the "dev_type" extra and may be null when the extra is absent.
            paramMap.put("devtype", deviceType);

            Map<String, String> urlMap = new HashMap<String, String>();
            urlMap.put("url", "https://push.service.example/icp/mapping.html");

            new HttpTask(pushHttpHandler, 2).execute(urlMap, paramMap);
        }
    }

    /**
     * Sends the reboot command only when ensureDeviceOnline confirms a verified connection. The
     * payload is the device channel encoded by ToastUtil.channelEncoder, and the reply arrives as
     * code 1154 in cameraHandler.
     */
    private void rebootDevice() {
        if (ensureDeviceOnline(this, device)) {
            loadingDialog = new CountdownLoadingDialog(HostSettingActivity.this, getString(R.string.host_setting_rebooting), false);
            loadingDialog.show();
            byte[] req = ToastUtil.channelEncoder.encode(device.ch);
            // reboot request
            CameraCommand cmd = new CameraCommand(deviceId, 0, 1153, req);
            smartconnectClient.sendCommand(cmd);
        }
    }

    /**
     * Validates the entered name in order: device online, not empty, different from savedName, no
     * emoji, and at most 24 bytes. It then sends the set-name command and records pendingName.
     * Each rejection shows a toast or hint and returns without changing state.
     */
    private void renameDevice(final String name) {
        if (ensureDeviceOnline(this, device)) {
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_name_empt));
                return;
            }
            if (name.equals(savedName)) {
                return;
            }

            if (ToastUtil.containsEmoji(name.trim())) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.nick_name_emoji));
                return;
            }
            // The limit is counted in bytes, not characters. For example, ten ASCII letters are 10
            // bytes and pass, while nine characters of three bytes each in UTF-8 are 27 bytes and
            // are rejected.
            if (name.getBytes().length > 24) {
                HintDialog b = HintDialog.getInstance();
                b.show(HostSettingActivity.this, getText(R.string.dialog_hint).toString(), getText(R.string.host_setting_name_rule).toString(), getText(R.string.recode_setting_off).toString(), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        b.dismiss();
                    }
                });
                return;
            }
            loadingDialog = new CountdownLoadingDialog(HostSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            try {
                // Recorded before sending so that the 1108 reply can compare the name the device
                // reports against the one requested.
                pendingName = name;
                // The UTF-8 bytes are copied into a zero-filled 24-byte buffer. The length check
                // above keeps arraycopy inside its bounds.
                byte[] rs = new byte[24];
                byte[] content = name.getBytes("utf-8");
                System.arraycopy(content, 0, rs, 0, content.length);
                byte[] req = AVIOCTRLDEFs.SNeoCamRenameReq.parseContent(rs);
                // set name request
                CameraCommand cmd = new CameraCommand(deviceId, 0, 1107, req);
                smartconnectClient.sendCommand(cmd);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Reached only when ensureDeviceOnline returned false, so this toast appears in
            // addition to any toast or dialog that method showed.
            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_dev_reconnect));
        }
    }


    /**
     * Returns false for any validation failure, which keeps the password dialog open. It returns
     * true once the inputs pass, even when the device is not online, and the caller then closes
     * the dialog.
     */
    private boolean changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) ||
                TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_old_pwd_empt));
            return false;
        } else {
            // The old password is checked locally against device.pw after trimming, before
            // anything is sent to the device.
            if (!oldPassword.trim().equals(device.pw)) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_old_pwd_err));
                return false;
            }
            if (!InputValidator.isValidPassword(newPassword)) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_pwd_rule));
                return false;
            }
            if (TextUtils.isEmpty(newPassword) || !newPassword.trim().equals(confirmPassword)) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_comfirm_err));
                return false;
            }

            // Rejects a new password that equals the trimmed old one. For example, old "abc123 "
            // and new "abc123" counts as unchanged.
            if (oldPassword.trim().equals(newPassword)) {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_new_old_same));
                return false;
            }

            if (ensureDeviceOnline(HostSettingActivity.this, device)) {
                loadingDialog = new CountdownLoadingDialog(HostSettingActivity.this, getString(R.string.dialog_loading), false);
                loadingDialog.show();
                // Kept so that the 819 reply can send the new password to the server and store it
                // in the database.
                this.newPassword = newPassword;
                this.oldPassword = oldPassword;
                byte[] req = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword, newPassword);
                // set password request
                CameraCommand cmd = new CameraCommand(deviceId, 0, 818, req);
                smartconnectClient.sendCommand(cmd);
            } else {
                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_dev_reconnect));
            }
        }
        return true;
    }

    /**
     * Runs device events on the handler's thread. what is either a connection status 0 to 3 from
     * onStatusChanged or a command code from the payload in onAlarmChanged. Events for a did that
     * HostFragment.findHost cannot resolve are dropped. The online values used are 0 disconnected,
     * 1 connecting, 2 password accepted and 3 wrong password.
     */
    private Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            byte[] resp = b.getByteArray("resp");
            String did = b.getString("did");
            CameraData cameraData = HostFragment.findHost(HostSettingActivity.this, did);
            if (cameraData == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Losing the connection also closes any pending progress dialog, because no
                    // reply to that request will arrive. The disconnect toast appears only for
                    // this screen's device.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (did.equals(deviceId)) {
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    cameraData.online = 0;
                    break;
                case 1:
                    cameraData.online = 1;
                    break;
                // A new connection is not treated as usable yet: it stays at 1 while the stored
                // password is sent for checking. Only a 16 reply with result 0 raises it to 2, the
                // value ensureDeviceOnline requires.
                case 2:
                    cameraData.online = 1;
                    // password check request
                    CameraCommand cmd = new CameraCommand(
                            did, 0,
                            16,
                            ToastUtil.passwordEncoder.encode(
                                    cameraData.pw.getBytes()));
                    smartconnectClient.sendCommand(cmd);
                    break;
                case 3:
                    cameraData.online = 3;
                    ToastUtil.showToast(HostSettingActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                // password check response
                case 16:
                    // A first int of 0 in the reply means the device accepted the password. Any
                    // other value marks the device as having a wrong password.
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        cameraData.online = 2;
                        if (did.equals(deviceId)) {
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    }else{
                        cameraData.online = 3;
                        if (did.equals(deviceId)) {
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // set name response
                case 1108:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Accepts the rename only if the name the device reports equals pendingName.
                    // On a match it stores the name in the local database and sends the edit-box
                    // text to the server with an encrypted did; settingHttpHandler case 1 then
                    // updates savedName and device.name.
                    String retrun_name = ToastUtil.bytesToString(resp);
                    Log.i("aaaa", "retrun_name:" + retrun_name);
                    if(retrun_name.equals(pendingName)) {
                        DatabaseHelper.getInstance(HostSettingActivity.this).updateDeviceName(pendingName, device.id);
                        String newName = InputValidator.encodeName(nameEdit.getText().toString());
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("utoken", CommUtil.getStringPref(HostSettingActivity.this, "token"));
                        paramMap.put("did", AesCipher.encrypt(deviceId));
                        paramMap.put("name", newName);

                        Map<String, String> urlMap = new HashMap<String, String>();
                        urlMap.put("url", "https://api.device.example/device/editDevName.html");

                        new HttpTask(settingHttpHandler, 1).execute(urlMap, paramMap);
                    }else{
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                // get name response
                case 1106:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Log.i("aaaa", "66666666666");
                    String dev_name = ToastUtil.bytesToString(resp);
                    if(!dev_name.equals(device.name)) {
                        nameEdit.setText(dev_name);
                        Log.i("aaaa", "dev name:" + dev_name+"old name:"+device.name);
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("utoken", CommUtil.getStringPref(HostSettingActivity.this, "token"));
                        paramMap.put("did", AesCipher.encrypt(deviceId));
                        paramMap.put("name", InputValidator.encodeName(dev_name));

                        Map<String, String> urlMap = new HashMap<String, String>();
                        urlMap.put("url", "https://api.device.example/device/editDevName.html");

                        new HttpTask(settingHttpHandler, 1).execute(urlMap, paramMap);
                        device.name = dev_name;
                    }
                    Log.i("aaaa", "777777777777");
                    break;
                // Shows the success toast only when both the first and second ints of the reply
                // are 0. Any other result closes the dialog without a message.
                case 1136:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int ret1 = ByteUtils.bytesToInt(resp);
                    int drop = ByteUtils.readInt(resp, 4);
                    if (ret1 == 0 && drop == 0) {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_success));
                    }
                    break;
                case 1158:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int ret2 = ByteUtils.bytesToInt(resp);
                    int drop2 = ByteUtils.readInt(resp, 4);
                    if (ret2 == 0 && drop2 == 0) {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_success));
                    }
                    break;

                // rename result
                case 1032:
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        nameUpdated = true;
                        device.name = initialName;
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                        String newName = InputValidator.encodeName(nameEdit.getText().toString());
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("utoken", CommUtil.getStringPref(HostSettingActivity.this, "token"));
                        paramMap.put("did", deviceId);
                        paramMap.put("name", newName);

                        Map<String, String> urlMap = new HashMap<String, String>();
                        urlMap.put("url", "https://api.device.example/device/editDevName.html");

                        new HttpTask(settingHttpHandler, 1).execute(urlMap, paramMap);
                    } else {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;

                // set password response
                case 819:
                    // On result 0 the new password is sent to the server AES-encrypted and stored
                    // in the local database at once. device.pw changes only when the server
                    // replies with status "0", and the loading dialog stays open until that reply.
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        Map<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("utoken", CommUtil.getStringPref(HostSettingActivity.this, "token"));
                        paramMap.put("did", AesCipher.encrypt(deviceId));
                        paramMap.put("pwd", AesCipher.encrypt(newPassword));

                        Map<String, String> urlMap = new HashMap<String, String>();
                        urlMap.put("url", "https://api.device.example/device/editDevPwd.html");

                        new HttpTask(settingHttpHandler, 2).execute(urlMap, paramMap);

                        DatabaseHelper.getInstance(HostSettingActivity.this).updateDevicePwd(newPassword, device.id);
                    } else {

                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_fail));
                    }

                    break;
                // storage format response
                case 1156:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // A first int of 0 means the format succeeded.
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_formateing_success));
                    } else {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_formateing_fail));
                    }

                    break;
                // reboot response
                case 1154:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // After a successful reboot reply the connection is dropped, since the device
                    // is restarting.
                    if (ByteUtils.readInt(resp, 0) == 0) {
                        smartconnectClient.disconnect(device.did);
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_reboot_success));
                    } else {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_reboot_fail));
                    }

                    break;
                // Same success rule as codes 1136 and 1158: both of the first two ints must be 0.
                case 1160:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ret2 = ByteUtils.bytesToInt(resp);
                    drop2 = ByteUtils.readInt(resp, 4);
                    if (ret2 == 0 && drop2 == 0) {
                        ToastUtil.showToast(HostSettingActivity.this,
                                getString(R.string.host_setting_success));
                    }
                    break;
            }
        }
    };
    /**
     * Handles server replies for device settings by request code: 1 for a name change and 2 for a
     * password change. Any exception from parsing or from the reply fields is caught and printed,
     * so a bad reply shows nothing.
     */
    private Handler settingHttpHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        if (msg.obj != null) {
                            JSONObject json = new JSONObject(msg
                                    .obj.toString());
                            if (json.has("status")) {
                                String status = json.getString("status");
                                if (null != status && "0".equals(status)) {
                                    ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                                    // Both fields take the current edit-box text, so a later
                                    // rename with the same text returns early in renameDevice.
                                    device.name = nameEdit.getText().toString();
                                    savedName = nameEdit.getText().toString();
                                } else {
                                    ToastUtil.showToast(HostSettingActivity.this, json.getString("error"));
                                }
                            }
                        } else {
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.http_request_failed));
                        }
                        break;
                    case 2:
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }

                        if (msg.obj != null) {
                            String json = msg.obj.toString();
                            GsonResultBean<String> gsonResultBean = new Gson().fromJson(json, new TypeToken<GsonResultBean<String>>() {
                            }.getType());
                            // Status "0" commits newPassword to device.pw. The codes "-1" to "-4"
                            // each have their own message, and any other status shows nothing.
                            String status = gsonResultBean.getStatus();
                            if ("0".equals(status)) {
                                device.pw = newPassword;
                                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.host_setting_success));
                            } else if ("-1".equals(status)) {
                                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.platform_error));
                            } else if ("-2".equals(status)) {
                                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.device_password_invalid));
                            } else if ("-3".equals(status)) {
                                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.the_token_overdue_invalid));
                            } else if ("-4".equals(status)) {
                                ToastUtil.showToast(HostSettingActivity.this, getString(R.string.not_login));
                            }
                        }else{
                            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.sys_err));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Returns true only when device.online is 2. Otherwise it returns false and starts recovery:
     * state 1 shows a connecting toast, state 3 asks for a new password, and state 0 offers to
     * reconnect. Any other value returns false silently. The outcome of a retry arrives later
     * through cameraHandler's status cases.
     */
    public boolean ensureDeviceOnline(final Context context, final HostDevBean device) {
        if (device.online == 2) {
            return true;
        }else if(device.online == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if(device.online == 3) {
            final InputDialog b = new InputDialog();
            b.showInputDialog(context, getString(R.string.host_input_correct_pwd)
                    , getString(R.string.cancel), getString(R.string.ok), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                    // The state is set to 1 before retrying, so further calls report "connecting"
                    // until the device replies. For dev_type "A1" the password check is resent on
                    // the existing connection, and for "00" the connection is restarted with the
                    // new password.
                    device.online = 1;
                    device.pw = b.getInputText();
                    if("A1".equals(device.dev_type)) {
                        CameraCommand cmd = new CameraCommand(
                                device.did, 0,
                                16,
                                ToastUtil.passwordEncoder.encode(
                                        device.pw.getBytes()));
                        smartconnectClient.sendCommand(cmd);
                    } else if("00".equals(device.dev_type)){
                        smartconnectClient.disconnect(device.did);
                        smartconnectClient.startWithPassword(device.did, device.pw);
                    }
                }
            });
            return false;
        } else if(device.online == 0) {
            final MessageDialog b = new MessageDialog();
            b.show(context,  context.getText(R.string.dialog_hint).toString(), context.getString(R.string.check_host_state_tip), context.getText(R.string.cancel)
                    .toString(), context.getText(R.string.ok).toString(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    b.dismiss();
                    // The old connection is dropped first, then a connection object is obtained
                    // and started with the stored password.
                    smartconnectClient.disconnect(device.did);
                    smartconnectClient.getOrCreateConnection(device.did);
                    smartconnectClient.startWithPassword(device.did, device.pw);
                }
            });
            return false;
        }
        return false;
    }

    /**
     * Forwards a connection status change as msg.what with a null response, since the status cases
     * 0 to 3 never read resp. Sending it through cameraHandler moves the handling onto the
     * handler's thread.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        if (actionData != null) {
            String smartConnectID = actionData.did;
            int status = actionData.status;
            Bundle b = new Bundle();
            b.putString("did", smartConnectID);
            b.putByteArray("resp", null);
            Message msg = cameraHandler.obtainMessage();
            msg.what = status;
            msg.setData(b);
            cameraHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {

    }


    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> alDevice) {

    }

    /**
     * Forwards a command reply: the first int of the payload becomes msg.what, and the payload
     * bytes travel as "resp" for the cameraHandler case to parse.
     */
    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData != null) {
            IntBytePair resp = actionData.payload;
            byte[] resultbuf = resp.bytes;
            int[] infobuf = resp.ints;
            String smartConnectID = actionData.did;
            Bundle b = new Bundle();
            b.putString("did", smartConnectID);
            b.putByteArray("resp", resultbuf);
            Message msg = cameraHandler.obtainMessage();
            msg.what = infobuf[0];
            msg.setData(b);
            cameraHandler.sendMessage(msg);
        }
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    /**
     * For a shared device every control except the two push-sound entries shows a hint and does
     * nothing else. The push sound is therefore the only setting a shared device can change here.
     */
    @Override
    public void onClick(View v) {
        if (device.isShareDevice) {
            int viewId = v.getId();
            if (viewId != R.id.rl_host_tuisong_shengying) {
                if (viewId != R.id.tv_host_tuisong_shengying) {
                    final HintDialog b = HintDialog.getInstance();
                    b.show(HostSettingActivity.this, getText(R.string.dialog_hint).toString(),
                            getText(R.string.share_device_not_setting).toString(),
                            getText(R.string.host_setting_close).toString(), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    b.dismiss();
                                }
                            });
                    return;
                }
            }
        }
        switch (v.getId()) {
            case R.id.ibtn_setting_host_name:
                renameDevice(nameEdit.getText().toString());
                break;

            case R.id.tv_host_reboot:
                final MessageDialog b = new MessageDialog();
                b.show(this, getText(R.string.dialog_hint).toString(), getString(R.string.host_setting_reboot_tip), getText(R.string.cancel)
                        .toString(), getText(R.string.ok).toString(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        b.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        b.dismiss();
                        rebootDevice();
                    }
                });
                break;

            case R.id.tv_host_pwd_setting:
                final ChangePasswordDialog b2 = new ChangePasswordDialog();
                b2.show(HostSettingActivity.this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        b2.dismiss();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The password dialog stays open when validation fails, so the user can
                        // correct the input.
                        if (!changePassword(b2.getOldPassword(), b2.getNewPassword(),
                                b2.getConfirmPassword()))
                            return;
                        b2.dismiss();
                    }
                });
                break;
            case R.id.tv_host_geshihua:
                Intent intent5 = new Intent(HostSettingActivity.this, TFCardSettingActivity.class);
                Bundle extras1 = new Bundle();
                extras1.putString("_did", deviceId);
                intent5.putExtras(extras1);
                startActivity(intent5);
                break;
            case R.id.rl_host_time_setting:
                Intent intent = new Intent(HostSettingActivity.this, TimeZoomSettingActivity.class);
                Bundle extras = new Bundle();
                extras.putString("_did", deviceId);
                extras.putString("dev_type", device.dev_type);
                intent.putExtras(extras);
                startActivity(intent);
                break;
            case R.id.rl_host_tuisong_shengying:
            case R.id.tv_host_tuisong_shengying:
                // The picker's callback stores the index first, so that pushHttpHandler case 1 can
                // persist it once the server accepts the sound.
                new SoundPickerDialog() {
                    @Override
                    public void onSoundSelected(String audioFileName, int indexInArray) {
                        selectedSoundIndex = indexInArray;
                        updatePushSound(audioFileName);
                    }
                }.show(HostSettingActivity.this, soundName);
                break;
            case R.id.rl_host_wifi_setting:
                Intent intent2 = new Intent(HostSettingActivity.this, WifiSettingActivity.class);
                intent2.putExtra("_did", deviceId);
                startActivity(intent2);
                break;
            case R.id.rl_host_sound_setting:
                Intent soundintent = new Intent(HostSettingActivity.this, HostSoundSettingActivity.class);
                soundintent.putExtra("_did", deviceId);
                soundintent.putExtra("dev_type",device.dev_type);
                startActivity(soundintent);
                break;
            case R.id.rl_host_push_setting:
                Intent pushintent = new Intent(HostSettingActivity.this, HostPushSettingActivity.class);
                pushintent.putExtra("_did", deviceId);
                pushintent.putExtra("dev_type",device.dev_type);
                startActivity(pushintent);
                break;

            case R.id.rl_sys_info:
                Intent deviceIntent = new Intent(HostSettingActivity.this, SystemInfoActivity.class);
                deviceIntent.putExtra("_did", deviceId);
                deviceIntent.putExtra("dev_type",device.dev_type);
                startActivity(deviceIntent);
                break;
        }

    }

    /**
     * Static, so it is shared by all instances and outlives this activity. It is set only by the
     * 1032 reply.
     */
    private static boolean nameUpdated = false;

    /**
     * The order is required: extras give deviceId, findHost gives device, and only then can
     * initViews use both. When there are no extras, deviceId stays null and findHost receives
     * null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_setting_activity);
        // Keeps the keyboard hidden when the screen opens, even though the name field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialName = extras.getString("hostName");
            deviceId = extras.getString("_did");
            deviceType = extras.getString("dev_type");
        }
        device = HostFragment.findHost(this, deviceId);
        initViews();
        smartconnectClient = DeviceConnectionManager.getInstance();
        // A null client only produces a toast here. Later calls go through smartconnectClient
        // directly.
        if (smartconnectClient == null) {
            ToastUtil.showToast(HostSettingActivity.this, getString(R.string.init_fail));
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Either of the two key codes submits the name in the edit box as a rename. The handler
        // then hides the rename button and the keyboard and clears focus, and returns true so the
        // key is consumed.
        if (keyCode == 66 || keyCode == 6) {
            renameDevice(nameEdit.getText().toString());
            nameEditButton.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            nameEdit.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this activity as the listener on every resume, so device replies reach this screen
     * again after it returns to the front. It then asks the device for its current name, and the
     * reply arrives as code 1106.
     */
    @Override
    protected void onResume() {
        super.onResume();
        smartconnectClient.setListener(this);
        byte[] getintentInfo = AVIOCTRLDEFs.SMsgAVIoctrlGetCameraNameReq.parseContent();
        // get name request
        CameraCommand command1 = new CameraCommand(deviceId, 0, 1105, getintentInfo);
        smartconnectClient.sendCommand(command1);
        Log.i("aaaa", "5555555555555555");
    }
}
