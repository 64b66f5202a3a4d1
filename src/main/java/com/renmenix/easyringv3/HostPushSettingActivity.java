/*
 * Lets the user view and change two on/off push settings of a gateway device, shown as a video
 * switch and a call switch. onCreate registers the activity as listener on the shared
 * DeviceConnectionManager, sends a get-status request and shows a loading dialog. Library
 * callbacks repackage replies into Messages for the handler, so every view and device-state change
 * runs on the handler's thread. A get-status reply sets the switches and only then attaches their
 * listeners, so each later toggle sends a set-status request carrying both current values.
 * Connection status messages update the matching CameraData's online value and drive password
 * authentication.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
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

public class HostPushSettingActivity extends AppCompatActivity implements
        ActionListener
{
    private SwitchButton videoSwitch;
    private SwitchButton callSwitch;
    private View offsetView;
    private TextView titleView;
    private String hostName;
    private String deviceId;
    private String deviceType;
    private HostDevBean hostBean;
    private int status = 0;
    /**
     * Holds the dialog shown while a request is pending; each dismissing path also nulls it, so a
     * later reply or disconnect finds nothing left to dismiss.
     */
    private CountdownLoadingDialog loadingDialog = null;
    /**
     * Shared connection manager; if getInstance returns null, onCreate stops before any listener
     * is set or request sent.
     */
    private DeviceConnectionManager camController = null;
    private List<MoreServiceDetailBean> serviceDetails = new ArrayList<>();

    private void initViews(){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.host_setting_push);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });

        videoSwitch = (SwitchButton)findViewById(R.id.st_vilibale);
        callSwitch = (SwitchButton)findViewById(R.id.st_calling);
    }

    /**
     * Both flags go in one request as 1 or 0 bytes, video first and call second; for example,
     * turning the call switch on while video is off sends (0, 1). The new loading dialog is closed
     * by the 33283 reply or by a status 0 disconnect.
     */
    private void sendPushStatus(byte videoStatus, byte callStatus){
        loadingDialog = new CountdownLoadingDialog(
                HostPushSettingActivity.this, getString(R.string.dialog_setting), false);
        loadingDialog.show();

        byte[] request = AVIOCTRLDEFs.SMsgAVIoctrlSetGatewayPushStatusReq
                .createBuff((byte)videoStatus,(byte)callStatus);
        // set gateway push status request
        CameraCommand command = new CameraCommand(deviceId, 0,
                33282, request);
        camController.sendCommand(command);
    }

    /**
     * Hides the soft keyboard from the focused view's window before finishing; the null checks
     * keep getWindowToken from being called when nothing has focus.
     */
    private void closeActivity(){
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        0);
            }
        }
        finish();
    }

    /**
     * Created as a field with no Looper argument, so it handles messages on the thread that built
     * the activity, the main thread. Each message carries the device id under "did" and reply
     * bytes under "resp"; messages for a device that findHost cannot resolve are dropped.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = msg.getData();
            byte [] buffs = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraData camera = HostFragment.findHost(HostPushSettingActivity.this,did);
            if(camera==null) return;
            // msg.what is either a connection status from onStatusChanged, whose resp is null, or
            // a command code from onAlarmChanged; only the command cases read buffs.
            switch (msg.what) {
                case 1:
                    camera.online = 1;
                    break;
                // Status 2 marks the device online and starts authentication by sending its stored
                // password, encoded, as command 16; the outcome comes back as case 16.
                case 2:
                    camera.online = 1;
                    // send the encoded device password to authenticate
                    CameraCommand command = new CameraCommand(did, 0,
                            16,
                            ToastUtil.passwordEncoder.encode(camera.pw.getBytes()));
                    camController.sendCommand(command);
                    break;
                case 3:
                    camera.online = 3;
                    ToastUtil.show(HostPushSettingActivity.this,
                            getString(R.string.connstus_wrong_password));
                    break;
                // No reply will follow a disconnect, so any pending dialog is closed here; the
                // toast only appears when the disconnected device is the one this screen edits.
                case 0:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if(did.equals(deviceId)){
                        ToastUtil.show(HostPushSettingActivity.this,
                                getString(R.string.connstus_disconnect));
                    }
                    camera.online = 0;
                    break;
                // get gateway push status response
                case 33281:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Switch states come from the first two reply bytes, any nonzero byte meaning
                    // on. On the first reply, setting them before the listeners exist keeps this
                    // load from sending a set request.
                    if(videoSwitch!=null){
                        videoSwitch.setChecked(buffs[0]!=0);
                        callSwitch.setChecked(buffs[1]!=0);
                        videoSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Pairs the new video value with the call switch's current state
                                // so the request always carries both settings.
                                byte f = (byte)(b?1:0);
                                byte c = (byte)(callSwitch.isChecked()?1:0);
                                sendPushStatus(f,c);
                            }
                        });
                        callSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // The call value is passed second because sendPushStatus takes
                                // video first.
                                byte f = (byte)(b?1:0);
                                byte v = (byte)(videoSwitch.isChecked()?1:0);
                                sendPushStatus(v,f);
                            }
                        });
                    }
                    break;
                // authentication result
                case 16:
                    // A zero int at offset 0 means the password was accepted and sets online to 2;
                    // any other value sets 3, with a toast only for this screen's device.
                    if(ByteUtils.readInt(buffs,0)==0){
                        camera.online = 2;
                        if(did.equals(deviceId)){
                            ToastUtil.show(HostPushSettingActivity.this,
                                    getString(R.string.connstus_connected));
                        }
                    }else{
                        camera.online = 3;
                        if(did.equals(deviceId)){
                            ToastUtil.show(HostPushSettingActivity.this,
                                    getString(R.string.connstus_wrong_password));
                        }
                    }
                    break;
                // set gateway push status response
                case 33283:
                    if(loadingDialog!=null){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The result int at offset 0 is zero on success; any other value shows the
                    // failure toast.
                    if(ByteUtils.readInt(buffs,0)==0){
                        ToastUtil.show(HostPushSettingActivity.this,
                                getString(R.string.host_setting_success));

                    }else{
                        ToastUtil.show(HostPushSettingActivity.this,
                                getString(R.string.host_setting_fail));
                    }
                    break;
            }
        }
    };

    /**
     * Ignored; this screen acts only on status and alarm callbacks.
     */
    @Override
    public void onActionReceived(ActionData actionData) {

    }

    /**
     * Forwards a connection status as a message whose what is the status and whose resp is null; a
     * null ActionData is ignored.
     */
    @Override
    public void onStatusChanged(ActionData actionData) {
        if(actionData==null) return;
        int cmd = actionData.status;
        String did = actionData.did;
        Bundle bundle = new Bundle();
        bundle.putString("did",did);
        bundle.putByteArray("resp",null);

        Message msg = handler.obtainMessage();
        msg.what = cmd;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onEventReceived(ActionData actionData) {

    }

    /**
     * Command replies arrive here: the payload's first int becomes the message code and its bytes
     * become resp, so the handler can switch on the command code.
     */
    @Override
    public void onAlarmChanged(ActionData actionData) {
        if(actionData==null) return;
        IntBytePair params = actionData.payload;
        byte[] bytes = params.bytes;
        int[] ints = params.ints;

        String did = actionData.did;
        Bundle bundle = new Bundle();
        bundle.putString("did",did);
        bundle.putByteArray("resp",bytes);

        Message msg = handler.obtainMessage();
        msg.what = ints[0];
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * LAN device lists are not used by this screen.
     */
    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_pushsetting_activity);
        // Keeps the soft keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        offsetView = findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView);
        Log.i("aaaa","1111111111");
        // Without extras deviceId stays null, and it is still used for the lookup and the request
        // below.
        Bundle bundle = getIntent().getExtras();
        if(null!=bundle) {
            hostName = bundle.getString("hostName");
            deviceId = bundle.getString("_did");
            deviceType = bundle.getString("dev_type");
        }

        hostBean = HostFragment.findHost(this,deviceId);

        initViews();
        camController = DeviceConnectionManager.getInstance();
        if(camController==null){
            ToastUtil.show(HostPushSettingActivity.this,
                    getString(R.string.init_fail));
            return;
        }
        // Registering before the request below is sent means its reply reaches this activity's
        // callbacks.
        camController.setListener(this);

        byte[] request =  AVIOCTRLDEFs.SMsgAVIoctrlGetGatewayPushStatusReq
                .createBuff((byte)0);
        // get gateway push status request
        CameraCommand command = new CameraCommand(deviceId, 0,
                33280, request);
        camController.sendCommand(command);

        // Shown after the request goes out; it stays until the 33281 reply or a disconnect
        // dismisses it.
        loadingDialog = new CountdownLoadingDialog(
                HostPushSettingActivity.this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
