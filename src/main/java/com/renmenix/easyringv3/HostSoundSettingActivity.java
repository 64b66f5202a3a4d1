/*
 * Screen for a host device's sound settings: two on/off switches and a four-level volume choice.
 * On creation it makes itself the DeviceConnectionManager listener, asks the device for both
 * switch states and the volume level, and shows a loading dialog. The library callbacks
 * onStatusChanged and onAlarmChanged only pack the device id and reply bytes into a Bundle and
 * post them to messageHandler. That handler runs on the main thread and updates connection status,
 * switches, the volume text and toasts according to the message code. User changes go back out as
 * commands through sendSoundSetting and the dialog opened in onClick, and the shared loadingDialog
 * is replaced on each send and dismissed by the matching reply.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HostSettingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.jaeger.library.StatusBarUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.List;

public class HostSoundSettingActivity extends AppCompatActivity implements ActionListener, View.OnClickListener{

    private TextView titleView;
    private String deviceId;
    private HostDevBean hostDev;
    /**
     * Shared by every request: each send replaces it with a new dialog, and each reply case in
     * messageHandler dismisses it and sets it back to null so later replies skip the dismiss.
     */
    private CountdownLoadingDialog loadingDialog = null;

    private SwitchButton visibleSwitch;
    private SwitchButton callingSwitch;
    /**
     * Text of the current volume level, set from a volume reply (33049) or a confirmed pick;
     * onClick compares it with each list entry's description to decide which entry is checked, so
     * it stays null until one of those happens.
     */
    private String selectedVolumeDesc;

    private DeviceConnectionManager ipcamManager = null;
    private RelativeLayout soundSettingLayout;
    /**
     * Volume level 0 to 3 as last reported or sent; onConfirm compares against it to skip sending
     * an unchanged level.
     */
    private int volumeIndex = 0;
    /**
     * Filled by initMoreItems in level order, so list position equals the volume index sent to and
     * read from the device.
     */
    private List<MoreServiceDetailBean> servicesDetail = new ArrayList<MoreServiceDetailBean>();

    private View offsetView;

    /**
     * Built during activity construction with the no-argument Handler, so it uses the main
     * thread's looper; that is why library callbacks post here instead of touching views directly.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            // Replies for a device that HostFragment does not know are dropped entirely, including
            // disconnect notices.
            CameraData localPlace = HostFragment.findHost(HostSoundSettingActivity.this, did);
            if (localPlace == null)
                return;

            switch (msg.what) {
                // disconnected
                case 0: {
                    // A disconnect also ends any pending request, so the loading dialog is closed
                    // here and not only by a reply.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Status changes for other devices still update their stored online state, but
                    // only this screen's device gets a toast.
                    if (did.equals(deviceId)) {
                        ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.connstus_disconnect));
                    }
                    // online codes used throughout the class: 0 disconnected, 1 connecting, 2
                    // authenticated, 3 wrong password; checkHostConnected branches on the same
                    // values.
                    localPlace.online = 0;
                    break;
                }
                // connecting
                case 1: {
                    localPlace.online = 1;
                    break;
                }
                // connected: authenticate with the stored password
                case 2: {
                    localPlace.online = 1;
                    // Sends command 16 with the encoded stored password; the reply arrives as case
                    // 16 below.
                    CameraCommand cmd = new CameraCommand(did, 0, 16,
                            ToastUtil.PasswordEncoder.encode(localPlace.pw.getBytes()));
                    ipcamManager.sendCommand(cmd);
                    break;
                }
                // wrong password
                case 3: {
                    localPlace.online = 3;
                    ToastUtil.show(HostSoundSettingActivity.this,
                            getString(R.string.connstus_wrong_password));
                    break;
                }
                // authentication response
                case 16: {
                    // The first int of the reply decides the result: 0 marks the device
                    // authenticated (online 2), any other value marks a wrong password (online 3).
                    int type = ByteUtils.readInt(resp, 0);
                    if (type == 0) {
                        localPlace.online = 2;
                        if (did.equals(deviceId)) {
                            ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.connstus_connected));
                        }
                    } else {
                        localPlace.online = 3;
                        if (did.equals(deviceId)) {
                            ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                }

                // gateway volume response
                case 33285: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Log.i("aaaa","IOTYPE_USER_IPCAM_GET_GATEWAY_VOLUME_RESP");
                    // The switches are set before their listeners are attached, so showing the
                    // device's values does not echo them back as a set command.
                    if (visibleSwitch != null) {
                        // Reply byte 0 drives visibleSwitch and byte 1 drives callingSwitch, in
                        // the same order sendSoundSetting writes them.
                        visibleSwitch.setChecked(resp[0] != 0);
                        callingSwitch.setChecked(resp[1] != 0);
                        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // A toggle always sends both values, reading the other switch's
                                // current state so the untouched setting is resent unchanged.
                                byte b = (byte) (callingSwitch.isChecked() ? 1 : 0);
                                sendSoundSetting((byte) (isChecked ? 1 : 0), b);
                            }
                        });

                        callingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                byte b = (byte) (visibleSwitch.isChecked() ? 1 : 0);
                                sendSoundSetting(b, (byte) (isChecked ? 1 : 0));
                            }
                        });
                    }
                    break;
                }

                // set gateway volume response
                case 33287: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Reply to sendSoundSetting; 0 means success and any other value shows the
                    // failure toast.
                    int result = ByteUtils.readInt(resp, 0);
                    if (result == 0) {
                        ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }
                // volume level response
                case 33049: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The level is stored even when it is outside 0 to 3; in that case
                    // selectedVolumeDesc keeps its previous text and no list entry will match it.
                    int volumeindex=ByteUtils.readInt(resp, 0);
                    volumeIndex=volumeindex;
                    Log.i("aaaa","volumeindex:"+volumeIndex);
                    switch (volumeindex){
                        case 0:
                            selectedVolumeDesc=getString(R.string.host_setting_close);
                            break;
                        case 1:
                            selectedVolumeDesc=getString(R.string.host_setting_low);
                            break;
                        case 2:
                            selectedVolumeDesc=getString(R.string.host_setting_midui);
                            break;
                        case 3:
                            selectedVolumeDesc=getString(R.string.host_setting_hight);
                            break;
                    }

                    break;
                }
                // set volume level response
                case 33051: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Reply to the volume command sent in onConfirm; volumeIndex already holds the
                    // new level by the time this arrives.
                    int result = ByteUtils.readInt(resp, 0);
                    if (result == 0) {
                        ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.host_setting_success));
                    } else {
                        ToastUtil.show(HostSoundSettingActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    };

    /**
     * Hides the soft keyboard only when a view has focus and a window token, then finishes the
     * activity in every case.
     */
    private void hideKeyboardAndFinish() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        finish();
    }

    private void initViews() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_setting_sound);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndFinish();
            }
        });

        soundSettingLayout = (RelativeLayout) findViewById(R.id.rl_host_sound_setting);
        soundSettingLayout.setOnClickListener(this);
        visibleSwitch = (SwitchButton) findViewById(R.id.st_vilibale);
        callingSwitch = (SwitchButton) findViewById(R.id.st_calling);
        // initMoreItems must run before onClick can be used, because the dialog shows
        // servicesDetail.
        initMoreItems();
    }
    /**
     * Builds the four unchecked volume entries; list order has to match the 0 to 3 mapping in the
     * volume reply case, because the dialog's index is sent as the level.
     */
    private void initMoreItems() {

        MoreServiceDetailBean smsDetail;
        String desctext;
        // 关
        smsDetail = new MoreServiceDetailBean();
        desctext=getString(R.string.host_setting_close);
        smsDetail.setDes(desctext);
        smsDetail.setIsCheck(false);
        // 低
        MoreServiceDetailBean smsDetail1 = new MoreServiceDetailBean();
        desctext=getString(R.string.host_setting_low);
        smsDetail1.setDes(desctext);
        smsDetail1.setIsCheck(false);

        MoreServiceDetailBean smsDetail2 = new MoreServiceDetailBean();
        desctext=getString(R.string.host_setting_midui);
        smsDetail2.setDes(desctext);
        smsDetail2.setIsCheck(false);
        MoreServiceDetailBean smsDetail3 = new MoreServiceDetailBean();
        desctext=getString(R.string.host_setting_hight);
        smsDetail3.setDes(desctext);
        smsDetail3.setIsCheck(false);


        servicesDetail.add(smsDetail);
        servicesDetail.add(smsDetail1);
        servicesDetail.add(smsDetail2);
        servicesDetail.add(smsDetail3);

    }

    /**
     * Sends both switch values as one gateway volume set command (33286); the reply is handled by
     * case 33287, which closes the dialog shown here.
     */
    private void sendSoundSetting(byte ringtoneSwitch, byte callingSwitch) {
        // Replaces the shared loadingDialog, so only the dialog from the latest request is
        // tracked.
        loadingDialog = new CountdownLoadingDialog(HostSoundSettingActivity.this,getString(R.string.dialog_setting),false);
        loadingDialog.show();
        byte[] getgvol = AVIOCTRLDEFs.SMsgAVIoctrlSetGatewayVolumeReq.createBuff(ringtoneSwitch, callingSwitch);
        CameraCommand selCmd = new CameraCommand(deviceId, 0, 33286, getgvol);
        ipcamManager.sendCommand(selCmd);
    }

    @Override
    public void onStatusChanged(ActionData msg) {
        // Status callbacks carry no payload, so resp is null and the status code becomes the
        // message code (0 to 3 in the handler).
        if (msg != null) {
            String did = msg.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", null);
            Message message = messageHandler.obtainMessage();
            message.what = msg.status;
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    @Override
    public void onActionReceived(ActionData msg) {

    }

    @Override
    public void onEventReceived(ActionData msg) {

    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> deviceList) {

    }

    @Override
    public void onAlarmChanged(ActionData data) {
        if (data != null) {
            // Replies carry an IntBytePair: ints[0] is used as the message code and bytes as the
            // reply body; for example a volume level reply arrives as code 33049 with the level in
            // the first four bytes.
            IntBytePair result = data.payload;
            byte[] resp = result.bytes;
            int[] types = result.ints;
            String did = data.did;

            Bundle bundle = new Bundle();
            bundle.putString("did", did);
            bundle.putByteArray("resp", resp);

            Message message = messageHandler.obtainMessage();
            message.what = types[0];
            message.setData(bundle);
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Returns true only when the host is authenticated (online 2); every other state returns false
     * after showing a hint, a password dialog or a reconnect prompt, and any other code returns
     * false with no UI.
     */
    public boolean checkHostConnected(Context c, final HostDevBean localPlace)  {
        if (localPlace.online == 2) {
            return true;
        } else if (localPlace.online == 1) {
            ToastUtil.show(c, c.getString(R.string.connstus_connecting));
            return false;
        } else if (localPlace.online == 3) {
            // For a wrong password, the user can enter a new one; confirming sets online to 1
            // before reconnecting, so a second tap meanwhile gets the connecting toast.
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showInputDialog(
                    c,
                   getString(R.string.host_input_correct_pwd),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputDialog.dismiss();
                            localPlace.online = 1;
                            localPlace.pw = inputDialog.getInputText();
                            // How the new password is applied depends on dev_type: "A1" resends
                            // the command 16 login on the open connection, "00" restarts the
                            // connection with the password, and any other type only stores it.
                            if ("A1".equals(localPlace.dev_type)) {
                                CameraCommand cmd = new CameraCommand(localPlace.did, 0, 16,
                                        ToastUtil.PasswordEncoder.encode(localPlace.pw.getBytes()));
                                ipcamManager.sendCommand(cmd);
                            } else if ("00".equals(localPlace.dev_type)) {
                                ipcamManager.disconnect(localPlace.did);
                                ipcamManager.startWithPassword(localPlace.did, localPlace.pw);
                            }

                        }
                    }
            );
            return false;
        } else if (localPlace.online == 0) {
            final MessageDialog msgDialog = new MessageDialog();
            msgDialog.show(c, c.getText(R.string.dialog_hint).toString(),
                    c.getString(R.string.check_host_state_tip), c.getText(R.string.cancel).toString(),
                    c.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            msgDialog.dismiss();
                        }
                    }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Retry drops any old connection, makes a fresh one and starts it with
                            // the stored password; the outcome arrives later through
                            // onStatusChanged.
                            msgDialog.dismiss();
                            ipcamManager.disconnect(localPlace.did);
                            ipcamManager.getOrCreateConnection(localPlace.did);
                            ipcamManager.startWithPassword(localPlace.did, localPlace.pw);
                        }
                    });
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_soundsetting_activity);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        offsetView = findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView);
        Log.i("aaaa", "1111111111");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deviceId = extras.getString("_did");
        }
        // hostDev is looked up once here and reused by onConfirm's connection check; deviceId
        // stays null if the intent has no extras.
        hostDev = HostFragment.findHost(this, deviceId);

        initViews();

        ipcamManager = DeviceConnectionManager.getInstance();
        // Without a connection manager the screen stays open but sends no request and shows no
        // loading dialog.
        if (ipcamManager == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }
        // The listener is set before the two requests go out so their replies reach this
        // activity's handler.
        ipcamManager.setListener(this);

        byte[] buff = AVIOCTRLDEFs.SMsgAVIoctrlGetGatewayVolumeReq.createBuff(0);
        CameraCommand selCmd = new CameraCommand(deviceId, 0, 33284, buff);
        // Requests the two switch states (reply case 33285).
        ipcamManager.sendCommand(selCmd);

        byte[] getgvol = AVIOCTRLDEFs.SMsgAVIoctrlGetVolumeReq.parseContent();
        CameraCommand selCmd1 = new CameraCommand(deviceId, 0, 33048, getgvol);
        // Requests the volume level (reply case 33049).
        ipcamManager.sendCommand(selCmd1);

        // Shown after both requests; whichever reply comes first dismisses it, and the second
        // finds the field null.
        loadingDialog = new CountdownLoadingDialog(HostSoundSettingActivity.this,getString(R.string.dialog_setting),false);
        loadingDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.rl_host_sound_setting:
                // Before opening the picker, marks only the entry whose text equals
                // selectedVolumeDesc; if no level has been read yet, every entry is unchecked.
                for(MoreServiceDetailBean bean:servicesDetail){
                    if(bean.getDes().equals(selectedVolumeDesc)){
                        bean.setIsCheck(true);
                    }else {
                        bean.setIsCheck(false);
                    }
                }
                HostSettingDialog  usrDialog= new HostSettingDialog(){
                    @Override
                    public void onConfirm(MoreServiceDetailBean data,int index) {

                        // The connection check comes first, so picking a level while the host is
                        // offline only shows the hint or dialog and changes nothing.
                        if (!checkHostConnected(HostSoundSettingActivity.this, hostDev)) {
                            return;
                        }
                        if(volumeIndex==index){
                            return;
                        }
                        loadingDialog = new CountdownLoadingDialog(HostSoundSettingActivity.this,getString(R.string.dialog_loading),false);
                        loadingDialog.show();
                        // The chosen text and index are stored when the command is sent, not when
                        // the device confirms it.
                        selectedVolumeDesc=data.getDes();
                        volumeIndex=index;
                        // Sends the chosen level with the set volume command 33050; the reply is
                        // case 33051.
                        byte[] setgvol = AVIOCTRLDEFs.SMsgAVIoctrlSetVolumeReq.parseContent(volumeIndex, 0);
                        CameraCommand setselCmd = new CameraCommand(deviceId, 0, 33050, setgvol);
                        ipcamManager.sendCommand(setselCmd);
                        for(MoreServiceDetailBean bean:servicesDetail){
                            if(bean.getDes().equals(data.getDes())){
                                bean.setIsCheck(true);
                            }else {
                                bean.setIsCheck(false);
                            }
                        }
                    }
                };
                usrDialog.setSelectedIndex(volumeIndex);
                usrDialog.showDialog(HostSoundSettingActivity.this,servicesDetail, 4);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages so a late reply cannot show toasts or touch dialogs after the
        // activity is gone.
        messageHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }


}
