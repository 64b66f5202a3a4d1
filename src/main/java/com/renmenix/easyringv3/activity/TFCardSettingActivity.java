/*
 * Shows a device's memory-card usage and lets the user format the card, through a connection
 * manager shared with the rest of the app. onResume registers this activity as the manager's
 * listener and, when the host is online, sends a storage-size request. Tapping the format row asks
 * for confirmation and then sends a format command. The listener callbacks only package the device
 * id, payload and code into a Message for messageHandler, which updates the host's online state,
 * closes the loading dialog and shows results. checkHostOnline gates both requests on the host's
 * state and otherwise offers a password or reconnect dialog.
 */
package com.renmenix.easyringv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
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
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;

public class TFCardSettingActivity extends AppCompatActivity implements View.OnClickListener, ActionListener {

    private RelativeLayout formatRow;
    private TextView tvTitle;
    private TextView tvTfSize;
    private TextView tvAvailableSize;
    private LinearLayout tfBarContainer;

    /**
     * Shared manager instance. If getInstance returns null, onCreate stops before wiring the
     * format row and onResume returns early.
     */
    private DeviceConnectionManager ipcamClient = null;
    private String did;
    private HostDevBean hostDevice;
    private View offsetView;
    /**
     * One loading dialog at a time, for whichever request is in flight. The matching reply in
     * messageHandler dismisses it and resets the field to null, so a later reply does not dismiss
     * it again.
     */
    private CountdownLoadingDialog loadingDialog = null;


    /**
     * Created on the main thread with no Looper argument, so it handles messages on the main
     * thread, where view updates and dialogs are allowed. Every message carries the device id
     * under "did" and the reply bytes under "resp". Messages for a device id that findHost does
     * not know are dropped.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] resp = bundle.getByteArray("resp");
            String did = bundle.getString("did");
            CameraData dev = HostFragment.findHost(TFCardSettingActivity.this, did);
            if (dev == null) {
                return;
            }
            switch (msg.what) {
                // Connection states and the login reply (16) keep the host's state current, so a
                // retry after the password or reconnect dialog is accepted.
                case 0:
                case 1:
                case 3:
                    dev.online = msg.what;
                    break;
                // State 2 from a device of type 1 is not yet treated as online. The host stays at
                // 1 while the encoded password is sent as command 16, and the login reply below
                // decides between 2 and 3.
                case 2:
                    if (ipcamClient.getDeviceType(did) == 1) {
                        dev.online = 1;
                        ipcamClient.sendCommand(new CameraCommand(did, 0, 16, ToastUtil.PasswordEncoder.encode(dev.pw.getBytes())));
                    } else {
                        dev.online = 2;
                    }
                    break;
                case 16:
                    // A zero first int in the login reply sets 2, which checkHostOnline treats as
                    // online. Any other value sets 3, which makes the next request prompt for the
                    // password.
                    dev.online = ByteUtils.readInt(resp, 0) == 0 ? 2 : 3;
                    break;
                case 897: // reply to the format command
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    int opType = ByteUtils.readInt(resp, 0);
                    // Byte 4, right after the first int, carries the result; zero means the format
                    // succeeded.
                    if (resp[4] == 0) {
                        ToastUtil.show(TFCardSettingActivity.this,
                                getString(R.string.host_setting_formateing_success));
                    } else {
                        ToastUtil.show(TFCardSettingActivity.this,
                                getString(R.string.host_setting_formateing_fail));
                    }
                    break;
                case 33109: // reply to the storage size request
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // The first int is shown before the slash and the second after it, both
                    // labelled MB.
                    int available = ByteUtils.readInt(resp, 0);
                    int usedSize = ByteUtils.readInt(resp, 4);
                    int barWidth = tfBarContainer.getWidth();
                    // A second value of zero or less would break the division, so the bar width is
                    // left unchanged and only 0MB is shown.
                    if (usedSize > 0) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvAvailableSize.getLayoutParams();
                        // Multiplying before dividing keeps integer precision. With a 600 px bar,
                        // 200 and 800 give 600*200/800 = 150 px, while 200/800 on its own would
                        // truncate to 0.
                        params.width = barWidth * available / usedSize;
                        tvAvailableSize.setLayoutParams(params);
                        tvTfSize.setText(String.valueOf(available) + "/" + String.valueOf(usedSize) + "MB");
                    } else {
                        tvTfSize.setText("0MB");
                    }

                    break;
            }
        }

    };

    @Override
    public void onStatusChanged(ActionData actionData) {
        if (actionData != null) {
            String did = actionData.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", null);
            Message msg = messageHandler.obtainMessage();
            msg.what = actionData.status;
            msg.setData(data);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onActionReceived(ActionData actionData) {
    }

    @Override
    public void onEventReceived(ActionData actionData) {
    }

    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData != null) {
            IntBytePair pair = actionData.payload;
            byte[] resp = pair.bytes;
            int[] events = pair.ints;
            String did = actionData.did;
            Bundle data = new Bundle();
            data.putString("did", did);
            data.putByteArray("resp", resp);
            Message msg = messageHandler.obtainMessage();
            msg.what = events[0];
            msg.setData(data);
            messageHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {
    }

    @Override
    public void onClick(View v) {
        // Only the format row is registered with this listener. The format is sent only after the
        // user confirms; the cancel button just closes the dialog.
        switch (v.getId()) {
            case R.id.rl_2:
                final MessageDialog dialog = new MessageDialog();
                dialog.titleVisible = false;

                dialog.show(this, "", getString(R.string.host_setting_formate_tip),
                        getText(R.string.cancel).toString(),
                        getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View item) {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View item) {
                                dialog.dismiss();
                                formatTfCard();
                            }
                        });
        }
    }

    /**
     * Sends command 896 with an encoded 0 parameter when the host is online, and the loading
     * dialog stays up until the 897 reply dismisses it. When the host is not online,
     * checkHostOnline shows its own prompt and nothing is sent.
     */
    private void formatTfCard() {
        if (checkHostOnline(this, hostDevice)) {
            loadingDialog = new CountdownLoadingDialog(this,
                    getString(R.string.host_setting_formateing), false);
            loadingDialog.show();

            byte[] param = ToastUtil.formatParam.encode(0);
            CameraCommand codec = new CameraCommand(did, 0, 896, param);
            ipcamClient.sendCommand(codec);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tfcard_setting);
        offsetView = findViewById(R.id.view_need_offset);
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView);

        // The device id comes from the "_did" extra. Without extras, did stays null and is passed
        // to findHost as is.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            did = bundle.getString("_did");
        }

        hostDevice = HostFragment.findHost(this, did);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.host_setting_formate));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TFCardSettingActivity.this.finish();
            }
        });
        // Returning here leaves the format row without a click listener, and onResume also returns
        // early, so no size is requested.
        ipcamClient = DeviceConnectionManager.getInstance();
        if (ipcamClient == null) {
            ToastUtil.show(this, getString(R.string.init_fail));
            return;
        }
        formatRow = (RelativeLayout) findViewById(R.id.rl_2);
        tvTfSize = (TextView) findViewById(R.id.tv_tf_size);
        tfBarContainer = (LinearLayout) findViewById(R.id.ll_tf);
        tvAvailableSize = (TextView) findViewById(R.id.tv_avilible_size);

        formatRow.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ipcamClient == null) {
            return;
        }
        // Registering on every resume re-attaches this activity as the manager's listener each
        // time it comes to the foreground, and the storage size is requested again each time.
        ipcamClient.setListener(this);
        if (checkHostOnline(this, hostDevice)) {
            loadingDialog = new CountdownLoadingDialog(TFCardSettingActivity.this,
                    getString(R.string.dialog_loading), false);
            loadingDialog.show();

            byte[] param = ToastUtil.diskSizeParam.encode(0);
            CameraCommand cmd = new CameraCommand(did, 0, 33108, param);
            ipcamClient.sendCommand(cmd);
        }
    }

    /**
     * Returns true only for state 2. For every other state it shows a toast or dialog, or for
     * unknown states does nothing, and returns false. The caller then sends nothing, and the user
     * must repeat the action once the state reaches 2.
     */
    public boolean checkHostOnline(Context context, final HostDevBean dev) {
        switch (dev.online) {
            case 2:
                return true;
            case 1:
                ToastUtil.show(context, context.getString(R.string.connstus_connecting));
                return false;
            case 3:
                final InputDialog dialog = new InputDialog();
                dialog.showInputDialog(context,
                        getString(R.string.host_input_correct_pwd),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Marks the host as connecting before the new attempt. Until a
                                // status or login reply updates the state, a repeated tap shows
                                // the connecting toast instead of another dialog.
                                dev.online = 1;
                                dev.pw = dialog.getInputText();
                                // Type A1 retries the login with command 0x10 on the open
                                // connection. Type 00 drops the connection and restarts it with
                                // the new password. Other types only get the new password and
                                // state 1.
                                if ("A1".equals(dev.dev_type)) {
                                    CameraCommand cmd = new CameraCommand(dev.did,
                                            0,
                                            0x10,
                                            ToastUtil.passwordCodec.encode(dev.pw.getBytes()));
                                    ipcamClient.sendCommand(cmd);
                                } else if ("00".equals(dev.dev_type)) {
                                    ipcamClient.disconnect(dev.did);
                                    ipcamClient.startWithPassword(dev.did, dev.pw);
                                }
                            }
                        });
                return false;
            case 0:
                final MessageDialog dialog2 = new MessageDialog();

                dialog2.show(context,
                        context.getText(R.string.dialog_hint).toString(),
                        context.getString(R.string.check_host_state_tip),
                        context.getText(R.string.cancel).toString(),
                        context.getText(R.string.ok).toString(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                            }
                        },
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog2.dismiss();
                                // Reconnects from scratch: the old connection is dropped, a
                                // connection for the id is obtained or created, and it is started
                                // with the stored password. The resulting status callbacks then
                                // update the host's state through messageHandler.
                                ipcamClient.disconnect(dev.did);
                                ipcamClient.getOrCreateConnection(dev.did);
                                ipcamClient.startWithPassword(dev.did, dev.pw);
                            }
                        });
                return false;
            default:
                return false;
        }
    }

}
