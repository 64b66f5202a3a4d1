/*
 * Settings screen for one camera channel of a host device, opened with the device id, channel,
 * name and password passed as intent extras. The name button and the password dialog validate the
 * input, then call checkConnection. Only when the host is already connected do they show a loading
 * dialog and send an encoded command through the shared DeviceConnectionManager. Status and alarm
 * callbacks from that manager are turned into Messages whose what is a status or command code, and
 * the handler reacts on the UI thread. It updates the host's cached online state, drives the
 * loading dialog and reports results with toasts.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.ChangePasswordDialog;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HostCameraSettingActivity extends AppCompatActivity implements View.OnClickListener, ActionListener {
    private TextView titleView;
    private RelativeLayout wifiSetting;
    private EditText nameEdit;
    private TextView passwordSetting;
    private ImageButton nameButton;

    /**
     * Filled from the launching intent in onCreate; password is the current password that
     * changePassword checks the old-password field against.
     */
    private String cameraName;
    private String password;
    private String deviceId;
    private int channel = 0;
    HostDevBean hostBean;

    /**
     * Last int read from a 1174 reply, also handed to InputValidator.saveInt.
     */
    private int position;
    /**
     * Kept after changeName sends its command so that handler case 1106 can copy the accepted name
     * into the cached channel list.
     */
    private String newName;

    /**
     * Shared by the send paths and the handler; null means no dialog is showing. Each branch that
     * dismisses it also resets it to null, so case 0 can tell whether a new connecting dialog is
     * needed.
     */
    private CountdownLoadingDialog loadingDialog = null;
    /**
     * Obtained in onCreate; this activity is registered as its listener only between onResume and
     * onPause.
     */
    private DeviceConnectionManager connectionManager = null;
    private String[] levels = {"0", "25", "75", "100"};

    private List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();


    //初始化组件
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.cam_setting_title);

        // The toolbar's own title is blanked so that only the centered tv_title text shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });




        nameEdit = (EditText)findViewById(R.id.et_s_camera_name);

        passwordSetting = (TextView) findViewById(R.id.tv_cam_pwd_setting);
        wifiSetting = (RelativeLayout)findViewById(R.id.rl_cam_wifi_setting);
        nameButton = (ImageButton)findViewById(R.id.ibtn_setting_cam_name);

        passwordSetting.setOnClickListener(this);
        wifiSetting.setOnClickListener(this);




        nameButton.setOnClickListener(this);

        // Relies on onCreate having read the name extra before calling initView.
        nameEdit.setText(cameraName);


    }



    /**
     * The checks run in order and stop at the first failure with its own toast. The trimmed old
     * password must equal the stored password, the new one must be non-blank, and the confirmation
     * must match the trimmed new password. The old password must then differ from both. Example:
     * with stored password "1234", old "1234", new "5678" and confirm "5678", all checks pass and
     * a command is sent.
     */
    private void changePassword(String oldPwd, String newPwd, String confirmPwd) {
        if (oldPwd == null || oldPwd.trim().equals("") || !oldPwd.trim().equals(password)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_old_pwd_err));
        } else if (newPwd == null || newPwd.trim().equals("")) {
            ToastUtil.showToast(this, getString(R.string.host_setting_old_pwd_empt));
        } else if (confirmPwd == null || confirmPwd.trim().equals("") || !newPwd.trim().equals(confirmPwd)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_comfirm_err));
        } else if (oldPwd.trim().equals(confirmPwd) || oldPwd.trim().equals(newPwd)) {
            ToastUtil.showToast(this, getString(R.string.host_setting_new_old_same));
        } else {
            // checkConnection returns true only for a connected host; otherwise it prompts the
            // user and nothing is sent.
            if(checkConnection(this, hostBean)){
                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
                loadingDialog.show();
                try {
                    // The channel index and the UTF-8 bytes of the new password are packed into
                    // one payload by channelPasswordEncoder.
                    byte[] data = ToastUtil.channelPasswordEncoder.encode(channel, newPwd.getBytes("UTF-8"));
                    CameraCommand cmd = new CameraCommand(deviceId, 0, 1281, data);
                    connectionManager.sendCommand(cmd);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * An empty edit field stops with a toast. Otherwise the name is stored in newName and sent as
     * a 1105 command whose payload combines the channel and the UTF-8 name bytes.
     */
    private void changeName() {
        newName = nameEdit.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            ToastUtil.showToast(this, getString(R.string.nick_name_empt));
        } else {
            if(checkConnection(this, hostBean)){
                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
                loadingDialog.show();
                try {
                    byte[] data = ToastUtil.channelNameEncoder.encode(channel, newName.getBytes("utf-8"));
                    CameraCommand cmd = new CameraCommand(deviceId, 0, 1105, data);
                    connectionManager.sendCommand(cmd);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Guards every read of a reply payload; status messages carry a null payload and so always
     * fail this check.
     */
    private static boolean hasLength(byte[] data, int length) {
        return data != null && data.length >= length;
    }

    /**
     * Built when the activity is constructed, so it is bound to that thread's looper and messages
     * are handled on the UI thread. msg.what is either a connection status or a command code taken
     * from an alarm payload, and the Bundle carries "did" and "resp".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] respContent = data.getByteArray("resp");
            String did = data.getString("did");
            // Looks up the host for the message's device id; messages for unknown devices are
            // ignored.
            HostDevBean find = HostFragment.findHost(HostCameraSettingActivity.this, did);
            if (find == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    find.online = 1;
                    break;
                }
                case 0: {
                    // A disconnect of this screen's own device opens a cancelable "connecting"
                    // dialog, unless some loading dialog is already present.
                    if (did.equals(deviceId) && loadingDialog == null) {
                        loadingDialog = new CountdownLoadingDialog(HostCameraSettingActivity.this, HostCameraSettingActivity.this.getString(R.string.dev_is_connectiong), true, 0);
                        loadingDialog.show();
                    }
                    find.online = 0;
                    break;
                }
                case 3: {
                    find.online = 3;
                    ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                }
                case 2: {
                    // A connected "00" device counts as fully connected at once. An "A1" device
                    // stays in state 1 until the login command is answered under case 16.
                    if ("00".equals(find.dev_type)) {
                        if (did.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.connstus_connected));
                            }

                        }
                        find.online = 2;
                    } else if ("A1".equals(find.dev_type)) {
                        // this device type still needs a login command after connecting
                        find.online = 1;
                        CameraCommand login = new CameraCommand(did, 0, 16,
                                ToastUtil.PasswordEncoder.encode(find.pw.getBytes()));
                        connectionManager.sendCommand(login);
                    }
                    break;
                }
                case 16: {
                    // The first int of the reply is a result code: 0 moves the host to connected
                    // (2), anything else, including a short payload, to wrong password (3).
                    if (hasLength(respContent, 4) && ByteUtils.readInt(respContent, 0) == 0) {
                        find.online = 2;
                        if (did.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        find.online = 3;
                        if (did.equals(deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                }
                case 1282: {
                    // Any pending loading dialog is closed before the first int of the reply is
                    // checked: 0 shows success, anything else or a payload under 4 bytes shows
                    // failure.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (hasLength(respContent, 4) && ByteUtils.readInt(respContent, 0) == 0) {
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                case 1106: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (hasLength(respContent, 4) && ByteUtils.readInt(respContent, 0) == 0) {
                        // keep the cached channel name in step with the device
                        List<ToastUtil.CameraItem> channels = hostBean.getCamList();
                        // Every cached item whose channel equals this screen's channel gets the
                        // new name as UTF-8 bytes.
                        for (int i = 0; i < channels.size(); i++) {
                            ToastUtil.CameraItem item = channels.get(i);
                            if (item.channel == channel) {
                                try {
                                    item.name = newName.getBytes("utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_success));

                    } else {
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                case 1174: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Only a payload of at least 4 bytes updates position; otherwise the dialog is
                    // just closed.
                    if (hasLength(respContent, 4)) {
                        position = ByteUtils.readInt(respContent, 0);
                        InputValidator.saveInt(HostCameraSettingActivity.this, "cam_postion_zhence", position);
                    }
                    break;
                }
                case 1176: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (hasLength(respContent, 4) && ByteUtils.readInt(respContent, 0) == 0) {
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.showToast(HostCameraSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                case 1168: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // 67 bytes are needed: two 32-byte blocks at offsets 0 and 32, then single
                    // bytes at 64, 65 and 66.
                    if (!hasLength(respContent, 67)) {
                        break;
                    }
                    byte[] temp = new byte[32];
                    byte[] hum = new byte[32];
                    ByteUtils.readInt(respContent, 0);
                    System.arraycopy(respContent, 0, temp, 0, 32);
                    System.arraycopy(respContent, 32, hum, 0, 32);
                    byte isOn = respContent[64];
                    byte tempFlag = respContent[65];
                    byte humFlag = respContent[66];
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> listData) {

    }

    @Override
    public void onStatusChanged(ActionData action) {
        // Status changes are wrapped with the device id and a null payload, so msg.what is the raw
        // status value (0 to 3) seen by the handler.
        if (action != null) {
            String did = action.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", null);
            Message msg = handler.obtainMessage();
            msg.what = action.status;
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onAlarmChanged(ActionData action) {
        if (action != null) {
            // The first int of the payload becomes msg.what and the payload bytes go along as
            // "resp".
            IntBytePair intBytePair = action.payload;
            byte[] resp = intBytePair.bytes;
            int[] what = intBytePair.ints;

            String did = action.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", resp);
            Message msg = handler.obtainMessage();
            msg.what = what[0];
            msg.setData(data);
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onEventReceived(ActionData action) {

    }

    @Override
    public void onActionReceived(ActionData action) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.host_camera_setting_activity);
        Intent intent = getIntent();
        if (intent != null) {
            cameraName = intent.getStringExtra("name");
            password = intent.getStringExtra("pwd");
            deviceId = intent.getStringExtra("did");
            channel = intent.getIntExtra("ch", 0);
        }
        // Looked up before initView, and used by checkConnection and by case 1106 to reach the
        // cached channel list.
        hostBean = HostFragment.findHost(this, deviceId);
        initView();
        // A null instance only produces a toast here; onResume still calls setListener on it.
        connectionManager = DeviceConnectionManager.getInstance();
        if (connectionManager == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and clearing in onPause keeps callbacks aimed only at the visible
        // instance.
        connectionManager.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectionManager.setListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cam_pwd_setting: {
                final ChangePasswordDialog dialog = new ChangePasswordDialog();
                dialog.show(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog's fields are read before it is dismissed; the dialog closes
                        // whether or not validation passes.
                        changePassword(dialog.getOldPassword(), dialog.getNewPassword(), dialog.getConfirmPassword());
                        dialog.dismiss();

                    }
                });
                break;
            }

            case R.id.rl_cam_wifi_setting: {

                ToastUtil.showToast(this, "正在开发");

                break;
            }

            case R.id.ibtn_setting_cam_name: {
                changeName();
                break;
            }


        }


    }

    // online: 0 not linked, 1 connecting, 2 connected, 3 wrong password
    public boolean checkConnection(Context ctx, final HostDevBean find){

        // Returns true only for state 2. State 1 just shows a toast. State 3 asks for a new
        // password and retries the login. State 0 asks to reconnect. Every path but state 2
        // returns false, so the caller sends nothing now and the user must try again after the
        // handler reports success.
        if (find.online == 2) {
            return true;
        } else if (find.online == 1) {
            ToastUtil.showToast(ctx, ctx.getString(R.string.connstus_connecting));
        } else if (find.online == 3) {
            // On OK the entered password replaces the cached one and the host is marked
            // connecting. "A1" devices get a fresh login command, while "00" devices have their
            // connection restarted with the new password.
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(ctx, getString(R.string.host_input_correct_pwd), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();

                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            find.online = 1;
                            find.pw = inputDialog.getInputText();
                            if ("A1".equals(find.dev_type)) {
                                CameraCommand login = new CameraCommand(find.did, 0, 16,
                                        ToastUtil.PasswordEncoder.encode(find.pw.getBytes()));
                                connectionManager.sendCommand(login);
                            } else {
                                if ("00".equals(find.dev_type)) {
                                    connectionManager.disconnect(find.did);
                                    connectionManager.startWithPassword(find.did, find.pw);
                                }
                            }
                        }
                    });
        } else if (find.online == 0) {
            // On confirmation any old connection is dropped, a connection object is obtained for
            // the id, and a start is issued with the cached password.
            final MessageDialog dialog = new MessageDialog();
            dialog.show(ctx, ctx.getText(R.string.dialog_hint).toString(),
                    ctx.getString(R.string.check_host_state_tip),
                    ctx.getText(R.string.cancel).toString(),
                    ctx.getText(R.string.ok).toString(),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            connectionManager.disconnect(find.did);
                            connectionManager.getOrCreateConnection(find.did);
                            connectionManager.startWithPassword(find.did, find.pw);
                        }
                    });
        }
        return false;
    }
}
