/*
 * Reads and changes a device's unlock duration, offered as eight choices from 1 to 8, and opens a
 * separate screen for the unlock password. Each onResume registers this activity as the listener
 * on the shared DeviceConnectionManager and sends a get request (command 33102). Connection
 * callbacks are repackaged as Messages for the handler, which updates the device's online state,
 * closes the loading dialog and shows the reported duration. Picking a row in the list dialog only
 * records pendingTime. The dialog's right button sends a set request (33104) when the device is
 * connected and the choice differs, and a successful 33105 reply copies pendingTime into
 * unlockTime.
 */
package com.renmenix.easyringv3.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.ListDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlockSettingActivity extends AppCompatActivity implements View.OnClickListener, ActionListener, ListDialog.ListDialogListener {
    private RelativeLayout unlockTimeLayout, modPwdLayout;
    private TextView unlockTimeView;
    private View offsetView;
    private TextView titleView;
    /**
     * Eight rows for the list dialog; index i stands for a duration of i+1. Each map holds
     * "showName" and "isChecked", and "isChecked" is "1" only for the selected row.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private ListDialog unlockTimeDialog;

    private HostDevBean hostDev;
    private DeviceConnectionManager cameraClient = null;
    /**
     * Static, so it is shared by every instance of this activity; set in onCreate and compared
     * with the did of each incoming message to decide whether to close the dialog and show a
     * toast.
     */
    public static String deviceId;
    private int devIndex = -1;
    /**
     * Non-null only while a request shown to the user is outstanding; each code path that
     * dismisses it also sets it to null, so a later reply does not dismiss it twice.
     */
    private CountdownLoadingDialog loadingDialog = null;
    /**
     * Stays -1 until a 33103 reply arrives; while it is -1 no row is checked when the list opens.
     */
    private int unlockTime = -1;
    /**
     * Stays -1 until the user picks a row; onRightClick sends nothing while it is negative or
     * equal to unlockTime.
     */
    private int pendingTime = -1;

    /**
     * Builds the eight rows once, from onCreate, all unchecked; onClick and onItemClick later
     * change "isChecked" in these same maps rather than rebuilding them.
     */
    private void initUnlockTimeItems() {
        Map<String, String> map;

        map = new HashMap<String, String>();
        map.put("showName", "1"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "2"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "3"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "4"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "5"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "6"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "7"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);

        map = new HashMap<String, String>();
        map.put("showName", "8"+ getString(R.string.bell_setting_unlock_s));
        map.put("isChecked", "0");
        items.add(map);
    }

    /**
     * The Bundle carries "did" and "resp"; msg.what is either a connection status (0–3) or a
     * command id. Messages for a did that findHost cannot resolve are dropped before the switch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            byte[] dataBuff = data.getByteArray("resp");
            String did = data.getString("did");
            CameraData findData = HostFragment.findHost(UnlockSettingActivity.this, did);

            if (findData == null) {
                return;
            } else {
                Log.i("aaaa", "cmd_id:" + msg.what + "==data:" + dataBuff);
            }

            int what = msg.what;
            switch (what) {
                // Marks the device offline; the dialog and toast are handled only when the message
                // is for this screen's device and a request is waiting.
                case 0: // disconnected
                    findData.online = 0;

                    if (did.equals(deviceId)) {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }

                    break;
                case 1: // connecting
                    findData.online = 1;
                    break;
                case 2: // connected
                    // Type 1 devices need a login: the password is encoded and sent as command 16,
                    // and online stays 1 until the case 16 reply sets 2 or 3.
                    if(cameraClient.getDeviceType(did) == 1) {
                        // 类型为1的设备需要发登录请求
                        findData.online = 1;
                        CameraCommand sendCmd = new CameraCommand(did, 0, 16, ToastUtil.PasswordEncoder.encode(findData.pw.getBytes()));
                        cameraClient.sendCommand(sendCmd);
                        Log.i("aaaa", "IOCTRL_DEV_LOGIN sent");
                    } else {
                        if (did.equals(deviceId)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        findData.online = 2;
                    }

                    break;
                case 3: // wrong password
                    findData.online = 3;
                    ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                // The first int of the reply is the login result: 0 means connected (online 2);
                // any other value means wrong password (online 3).
                case 16: // login response
                    int conncetStatus = ByteUtils.readInt(dataBuff, 0);
                    if (conncetStatus == 0) { // 连接状态：正常
                        findData.online = 2;
                        if (did.equals(deviceId)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else { // 连接状态：密码错误
                        findData.online = 3;
                        if (did.equals(deviceId)) {
                            if (null != loadingDialog) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                // Closes the dialog whatever the did. The duration is read at byte offset 4, so
                // the first four bytes are not used here; a value of 3, for example, shows as "3"
                // followed by the unit string.
                case 33103: // get unlock time response
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    unlockTime = ByteUtils.readInt(dataBuff, 4);
                    unlockTimeView.setText(Integer.toString(unlockTime) + getString(R.string.bell_setting_unlock_s));
                    Log.i("aaaa", "===========time:" + unlockTime);
                    break;
                case 33105: // set unlock time response
                    if (null != loadingDialog) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // The int at offset 0 is the result code. Only 0 commits pendingTime; on
                    // failure unlockTime and the label keep the old value, while pendingTime keeps
                    // the user's choice.
                    int ret = ByteUtils.readInt(dataBuff, 0);
                    if (ret == 0) {
                        ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.host_setting_success));

                        unlockTime = pendingTime;
                        unlockTimeView.setText(Integer.toString(unlockTime) + getString(R.string.bell_setting_unlock_s));
                    } else {
                        ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStatusChanged(ActionData actionData) {
        if (actionData == null) {
            return;
        }
        String did = actionData.did;

        // 向消息处理地方发送消息
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", null);

        Message message = handler.obtainMessage();
        message.what = actionData.status;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData == null) {
            return;
        }

        IntBytePair intBytePair = actionData.payload;
        byte[] dataBuff = intBytePair.bytes;
        int[] aryInt = intBytePair.ints;

        String did = actionData.did;

        // 向消息处理地方发送消息
        Bundle bundle = new Bundle();
        bundle.putString("did", did);
        bundle.putByteArray("resp", dataBuff);

        Message message = handler.obtainMessage();
        message.what = aryInt[0];
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onActionReceived(ActionData actionData) {}

    @Override
    public void onRightClick() {
        if (canOperateDevice(UnlockSettingActivity.this, hostDev) == false) {
            return;
        }

        if (pendingTime >= 0 && pendingTime != unlockTime) {
            loadingDialog = new CountdownLoadingDialog(UnlockSettingActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlSetUnlockTimeReq.createBuff(((ToastUtil.CamInfo)hostDev.getstCamList().get(devIndex)).channel, pendingTime);
            CameraCommand sendCmd = new CameraCommand(deviceId, 0, 33104, data);
            cameraClient.sendCommand(sendCmd);
        }
    }

    @Override
    public void onLeftClick() {
        pendingTime = unlockTime;
    }

    @Override
    public void onClick(View v) {
        // The check mark follows the committed unlockTime, not pendingTime, so reopening after a
        // cancel shows the device's value; with unlockTime at -1 no row is checked.
        switch (v.getId()) {
            case R.id.rl_unlock_time:
                for (int i = 0; i < items.size(); i++) {
                    if (i + 1 == unlockTime) {
                        items.get(i).put("isChecked", "1");
                    } else {
                        items.get(i).put("isChecked", "0");
                    }
                }

                unlockTimeDialog = new ListDialog();
                unlockTimeDialog.setListener(this);
                unlockTimeDialog.show(UnlockSettingActivity.this, items, getString(R.string.host_setting_unlock_time));
                break;
            case R.id.rl_mod_pwd:
                // Passes the same extras this screen received, so the password screen targets the
                // same device and camera index.
                Intent intent = new Intent(this, UnlockPwdSettingActivity.class);
                intent.putExtra("_did", deviceId);
                intent.putExtra("dev_index", devIndex);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_setting);

        // offsetView is assigned inline here; it is the view the status bar helper offsets.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(UnlockSettingActivity.this, 0, offsetView = findViewById(R.id.view_need_offset));

        deviceId = getIntent().getStringExtra("_did");
        devIndex = getIntent().getIntExtra("dev_index", -1);
        // Both extras are needed later: deviceId addresses commands and devIndex selects the
        // camera channel. Without them the screen closes before any connection setup.
        if (devIndex < 0 || deviceId == null) {
            finish();
            return;
        }

        hostDev = HostFragment.findHost(this, deviceId);
        cameraClient = DeviceConnectionManager.getInstance();
        // Without a connection manager no command can be sent, so the screen closes after a toast.
        if (cameraClient == null) {
            ToastUtil.showToast(UnlockSettingActivity.this, getString(R.string.init_fail));
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
        this.titleView.setText(this.getString(R.string.host_setting_unlock));
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnlockSettingActivity.this.finish();
            }
        });

        unlockTimeView = (TextView) findViewById(R.id.tv_unlock_time);
        unlockTimeLayout = (RelativeLayout) findViewById(R.id.rl_unlock_time);
        unlockTimeLayout.setOnClickListener(this);
        modPwdLayout = (RelativeLayout) findViewById(R.id.rl_mod_pwd);
        modPwdLayout.setOnClickListener(this);

        initUnlockTimeItems();
    }

    @Override
    public void onEventReceived(ActionData actionData) {}

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> lanDeviceInfoArrayList) {}

    @Override
    public void onItemClick(int pos) {
        for (int j = 0; j < items.size(); j++) {
            if (j == pos) {
                items.get(j).put("isChecked", "1");
            } else {
                items.get(j).put("isChecked", "0");
            }
        }

        unlockTimeDialog.updateItems(items);
        pendingTime = pos + 1;  // 时长从1开始
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering on every resume routes status and reply callbacks to this activity's handler
        // once it returns to the foreground.
        cameraClient.setListener(this);

        // No loading dialog is shown for this get request, so the 33103 reply fills in the label
        // without user feedback.
        byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlGetUnlockTimeReq.createBuff(((ToastUtil.CamInfo)hostDev.getstCamList().get(devIndex)).channel);

        CameraCommand sendCmd = new CameraCommand(deviceId, 0, 33102, data);
        cameraClient.sendCommand(sendCmd);
    }

    //判断设备是否已连接，未连接则提示当前连接状态
    public boolean canOperateDevice(Context context, HostDevBean host) {
        // Online codes match the handler's assignments: 0 disconnected, 1 connecting, 2 connected,
        // 3 wrong password. Only 2 allows an operation; any value outside 0–3 returns false
        // without a toast.
        if (host.online == 2) {
            return true;
        }

        if (host.online == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
        } else if (host.online == 3) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
        } else if (host.online == 0) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
        }
        return false;
    }
}
