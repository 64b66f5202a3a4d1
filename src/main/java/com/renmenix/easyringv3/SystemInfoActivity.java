/*
 * Shows a device's system information and drives its firmware-update prompts over a device
 * connection. onCreate resolves the host record from the intent's device id, checks its link state
 * and sends a 33106 query; onResume registers the activity as the connection listener. Its
 * callbacks repackage each status or payload into a Message for deviceHandler, so view updates run
 * on the main thread. deviceHandler tracks the host's online state, fills the info views from the
 * 817 and 33107 payloads, and reads 33047 replies according to upgradeMode, which the click
 * handlers and dialogs set before sending 33046. loadingDialog is shared: the request sender shows
 * it, and the reply or a disconnect dismisses and clears it.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.DeviceAdapter;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.jaeger.library.StatusBarUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ActionListener so the connection manager can report link status and payloads, and
 * View.OnClickListener for the version row and the check-update text; both roles are served by
 * this one instance.
 */
public class SystemInfoActivity extends AppCompatActivity implements ActionListener, View.OnClickListener {
    /**
     * Device type from the intent extra "dev_type"; it is tested against "C1" alongside the host
     * record's own dev_type when deciding how to treat a connect or a password retry.
     */
    private String devType;
    /**
     * Id from the intent extra "_did"; handler cases compare incoming ids with it so only replies
     * for this device dismiss the loading dialog or show the connect and disconnect toasts.
     */
    private String deviceId;
    /**
     * Host record looked up once in onCreate; checkDeviceOnline reads and updates its online and
     * pw fields.
     */
    private HostDevBean hostDevice;
    private View offsetView;
    private TextView runTimeView, modeText, vendorView, versionView, totalSizeView,
            availableSizeView, titleView, checkUpView, nvrVersionView;
    private RelativeLayout versionLayout;
    private DeviceAdapter upgradeController;
    /**
     * Null whenever no request is pending; each reply path dismisses it and sets it back to null
     * so a later reply does not dismiss it twice, and the connect and disconnect toasts appear
     * only when it was non-null.
     */
    private CountdownLoadingDialog loadingDialog = null;
    private String newVersion;
    /**
     * Gates upgradeHandler cases 2 and 3; when false, list and result messages are dropped.
     */
    public boolean ready = true;
    /**
     * False means tapping the version row opens an update dialog; written by the JSON reply, by
     * the version comparison thread and by upgradeHandler case 3.
     */
    private boolean upToDate = false;
    /**
     * Text of the update dialog; starts as the default note resource set in onCreate and is
     * replaced by the formatted note from a JSON "yes" reply.
     */
    private String upgradeNote;
    private String upgradeLink;
    private int upgradeMode = 0;// 0: checking for an update, 1: upgrade requested
    /**
     * Singleton obtained in onCreate; every command, disconnect and reconnect goes through it.
     */
    private DeviceConnectionManager deviceClient = null;

    /**
     * Handles upgrade messages by their what code; it is created during activity construction on
     * the main thread, so handleMessage runs there. Cases 4 to 6 forward straight to
     * upgradeController without checking ready.
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    if (obj != null) {
                        try {
                            // Expects msg.obj to be JSON text with string fields status and
                            // result, plus note, link and version when result is "yes"; a missing
                            // field throws JSONException, which is logged and leaves the earlier
                            // values in place.
                            JSONObject jsonObject = new JSONObject(obj.toString());
                            Log.i("aaaa", "" + obj.toString());
                            String status = (String) jsonObject.get("status");
                            String result = (String) jsonObject.get("result");
                            // A result other than "no" or "yes" leaves upToDate and the views
                            // unchanged.
                            if ("no".equals(result)) {
                                upToDate = true;
                            } else if ("yes".equals(result)) {
                                upToDate = false;
                                nvrVersionView.setText(R.string.have_new_version);
                                upgradeNote = InputValidator.formatNote((String) jsonObject.get("note"));
                                upgradeLink = (String) jsonObject.get("link");
                                newVersion = (String) jsonObject.get("version");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 2: {
                    if (ready) {
                        upgradeController.upgrade_list(msg);
                    }
                    break;
                }
                case 3: {
                    // Marked up to date before the ready check, so a result message clears the
                    // update offer even when it is not forwarded.
                    upToDate = true;
                    File file = (File) msg.obj;
                    if (ready) {
                        upgradeController.upgrade_result(msg.obj, file);
                    }
                    break;
                }
                case 4: {
                    upgradeController.update_progress(msg);
                    break;
                }
                case 5: {
                    upgradeController.update_state(msg);
                    break;
                }
                case 6: {
                    upgradeController.update_state(msg);
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Receives the Messages built by onStatusChanged and onAlarmChanged: the data bundle carries
     * "did" and "resp" (null for status changes), and what is either a link status or a payload
     * code. Messages whose id has no host record are dropped before any case runs.
     */
    private Handler deviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            byte[] bytes = bundle.getByteArray("resp");
            String deviceId = bundle.getString("did");
            // The record is looked up per message by the sender's id, so online state is written
            // to the record for whichever device reported, not only this screen's device.
            HostDevBean thisHost = com.renmenix.easyringv3.notify.HostFragment.findHost(SystemInfoActivity.this, deviceId);
            if (thisHost == null)
                return;
            int what = msg.what;

            // online takes 0 for offline, 1 for connecting, 2 for connected and 3 for a rejected
            // password, matching the branches of checkDeviceOnline.
            switch (what) {
                case 0: {
                    if (deviceId.equals(SystemInfoActivity.this.deviceId)) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                            ToastUtil.showToast(SystemInfoActivity.this, getString(R.string.connstus_disconnect));
                        }
                    }
                    // Offline is recorded for any device, but the toast only for this screen's
                    // device while a request is pending.
                    thisHost.online = 0;
                    break;
                }
                case 1: {
                    thisHost.online = 1;
                    break;
                }
                case 2: {
                    // On a connect status, hosts of type B1, or a screen opened with type C1,
                    // count as connected at once; type 03 stays at connecting until the password
                    // reply with code 16 arrives.
                    if ("B1".equals(thisHost.dev_type) || "C1".equals(devType)) {
                        if (deviceId.equals(SystemInfoActivity.this.deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SystemInfoActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                        thisHost.online = 2;
                    } else if ("03".equals(thisHost.dev_type)) {
                        thisHost.online = 1;
                        // Encodes the stored password and sends it as command 16 on channel 0; the
                        // reply comes back to case 16 below.
                        byte[] request_time = ToastUtil.PasswordEncoder.encode(thisHost.pw.getBytes());
                        CameraCommand request = new CameraCommand(deviceId, 0,
                                16, request_time);
                        deviceClient.sendCommand(request);
                    }
                    break;
                }
                case 16: {
                    // The reply's first four bytes are read as an int: 0 means the password was
                    // accepted (online 2), any other value means it was rejected (online 3).
                    if (bytes == null || bytes.length < 4) {
                        break;
                    }
                    int np = ByteUtils.readInt(bytes, 0);
                    if (np == 0) {
                        thisHost.online = 2;
                        if (deviceId.equals(SystemInfoActivity.this.deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SystemInfoActivity.this, getString(R.string.connstus_connected));
                            }
                        }
                    } else {
                        thisHost.online = 3;
                        if (deviceId.equals(SystemInfoActivity.this.deviceId)) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                ToastUtil.showToast(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                            }
                        }
                    }
                    break;
                }
                // Sets the rejected-password state and toasts whichever device it concerns,
                // without checking the loading dialog.
                case 3: {
                    thisHost.online = 3;
                    ToastUtil.showToast(SystemInfoActivity.this, getString(R.string.connstus_wrong_password));
                    break;
                }
                case 817: {
                    // Dismisses the loading dialog before the length check, so a short payload
                    // still ends the wait but leaves the views unchanged.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (bytes == null || bytes.length < 56) {
                        break;
                    }
                    // Fixed layout of the 56-byte payload: mode text at 0 to 15, vendor text at 16
                    // to 31, build number at 32, capacity at 40, free space at 44, and three
                    // version shorts at 48, 50 and 52; each int field is 4 bytes.
                    byte[] modeBytes = new byte[16];
                    byte[] vendorBytes = new byte[16];
                    byte[] buildVersionBytes = new byte[4];
                    byte[] kernelVersionBytes = new byte[4];
                    byte[] configVersionBytes = new byte[4];
                    byte[] integrationBytes = new byte[4];
                    byte[] firmwareBytes = new byte[8];
                    System.arraycopy(bytes, 0, modeBytes, 0, modeBytes.length);
                    System.arraycopy(bytes, 16, vendorBytes, 0, vendorBytes.length);
                    System.arraycopy(bytes, 32, buildVersionBytes, 0, buildVersionBytes.length);
                    System.arraycopy(bytes, 36, kernelVersionBytes, 0, kernelVersionBytes.length);
                    System.arraycopy(bytes, 40, configVersionBytes, 0, configVersionBytes.length);
                    System.arraycopy(bytes, 44, integrationBytes, 0, integrationBytes.length);
                    System.arraycopy(bytes, 48, firmwareBytes, 0, firmwareBytes.length);
                    modeText.setText(ToastUtil.bytesToString(modeBytes));
                    vendorView.setText(ToastUtil.bytesToString(vendorBytes));
                    String cv = Integer.toString(ByteUtils.bytesToInt(buildVersionBytes));
                    short v1 = ByteUtils.readShort(Arrays.copyOfRange(firmwareBytes, 0, 2), 0);
                    short v2 = ByteUtils.readShort(Arrays.copyOfRange(firmwareBytes, 2, 4), 0);
                    short v3 = ByteUtils.readShort(Arrays.copyOfRange(firmwareBytes, 4, 6), 0);
                    int v4 = ByteUtils.bytesToInt(buildVersionBytes);
                    Log.i("aaaa", "v1:" + v1 + "--v2:" + v2 + "--v3:" + v3 + "--v4:" + v4);
                    versionView.setText("V" + v1 + "." + v2 + "." + v3 + "." + cv);

                    int capacity = ByteUtils.bytesToInt(configVersionBytes);
                    String pv = Integer.toString(v1);
                    // Zero capacity means no storage and both size views say so; otherwise each
                    // value is divided by 1024 and shown with two decimals, so 2048 becomes
                    // "2.00G".
                    if (capacity == 0) {
                        totalSizeView.setText(R.string.sys_no_yingpan);
                        availableSizeView.setText(R.string.sys_no_yingpan);
                    } else {
                        DecimalFormat df = new DecimalFormat("0.00");
                        totalSizeView.setText(df.format(capacity / 1024f) + "G");
                        availableSizeView.setText(df.format(ByteUtils.bytesToInt(integrationBytes) / 1024f) + "G");
                    }
                    // Left-pads the first version short to four digits for the lookup address, so
                    // 7 becomes "0007" and 42 becomes "0042"; four or more digits pass unchanged.
                    if (pv.length() == 1)
                        pv = "000" + Integer.toString(v1);
                    else if (pv.length() == 2)
                        pv = "00" + Integer.toString(v1);
                    else if (pv.length() == 3)
                        pv = "0" + Integer.toString(v1);

                    String url = "http://updates.example/avsversion/GKW/Chip" + pv + "/AvsVersion.html";
                    if (url.length() > 0) {
                        // The lookup runs on a new thread because HttpUtils.sendGet blocks; only
                        // the view change is posted back with runOnUiThread, while upToDate is
                        // written from the worker thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String newversion = HttpUtils.sendGet(url, null);
                                Log.i("aaaa", "newversion:" + newversion);
                                try {
                                    // Expects the response to contain a dash followed by a dotted
                                    // version of at least four parts; a null response, a missing
                                    // part or a non-number is caught and leaves upToDate as it
                                    // was.
                                    String nv = newversion.split("-")[1];
                                    String[] nvs = nv.split("\\.");
                                    if (Integer.parseInt(nvs[2]) > (int) v3 || (Integer.parseInt(nvs[2]) == (int) v3 && Integer.parseInt(nvs[3]) > v4)) {
                                        upToDate = false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                nvrVersionView.setText(R.string.have_new_version);
                                            }
                                        });
                                    } else
                                        upToDate = true;
                                } catch (NullPointerException | IndexOutOfBoundsException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else
                        upToDate = true;
                    break;
                }
                // Copies two ints from the payload into the host record's power and led_temp; no
                // view on this screen changes.
                case 33041: {
                    int powerValue, tempValue;
                    if (bytes == null || bytes.length < 8) {
                        break;
                    }
                    powerValue = ByteUtils.readInt(bytes, 0);
                    tempValue = ByteUtils.readInt(bytes, 4);
                    thisHost.power = powerValue;
                    thisHost.led_temp = tempValue;
                    break;
                }
                case 33107: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    // Needs 96 bytes: mode text at 24 to 39, version text at 64 to 87, and the
                    // running time as a little-endian int at 92.
                    if (bytes == null || bytes.length < 96) {
                        break;
                    }
                    byte[] headerBytes = new byte[24];
                    byte[] modeBytes = new byte[16];
                    byte[] cpuBytes = new byte[24];
                    byte[] versionBytes = new byte[24];
                    System.arraycopy(bytes, 0, headerBytes, 0, 24);
                    System.arraycopy(bytes, 24, modeBytes, 0, 16);
                    System.arraycopy(bytes, 40, cpuBytes, 0, 24);
                    System.arraycopy(bytes, 64, versionBytes, 0, 24);
                    Packet.byteArrayToInt_Little(bytes, 88);
                    int runTime = Packet.byteArrayToInt_Little(bytes, 92);

                    modeText.setText(ToastUtil.bytesToString(modeBytes));
                    // The running time is split by 60 across the two unit labels, so 125 shows as
                    // 2 hours and 5 min.
                    runTimeView.setText((runTime / 60) + getString(R.string.hours) + (runTime % 60) + getString(R.string.min));
                    versionView.setText(ToastUtil.bytesToString(versionBytes));
                    break;
                }
                case 33047: {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    if (bytes == null || bytes.length < 4) {
                        break;
                    }
                    // In mode 0 the reply's first int picks the prompt: 1, 2 and 3 each offer an
                    // update with a different message, 0 says the device is current, and any other
                    // value shows nothing. In mode 1, 0 toasts that the update is under way and
                    // any other value toasts a failure.
                    int result = ByteUtils.readInt(bytes, 0);
                    if (upgradeMode == 0) {
                        switch (result) {
                            case 1: {
                                MessageDialog dialog = new MessageDialog();
                                dialog.show(SystemInfoActivity.this, getText(R.string.dialog_hint).toString(),
                                        getText(R.string.sys_info_update_new_gateway).toString(),
                                        getText(R.string.cancel).toString(),
                                        getText(R.string.ok).toString(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Confirming switches to mode 1 before sending 33046
                                                // with content 1, so the next 33047 reply is read as
                                                // the upgrade outcome rather than as a check result.
                                                // If the device is not connected, checkDeviceOnline
                                                // shows its own prompt and nothing is sent.
                                                if (checkDeviceOnline(SystemInfoActivity.this, hostDevice)) {
                                                    upgradeMode = 1;
                                                    loadingDialog = new CountdownLoadingDialog(SystemInfoActivity.this,
                                                            getString(R.string.dialog_loading), false);
                                                    loadingDialog.show();

                                                    byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(1);
                                                    CameraCommand request = new CameraCommand(SystemInfoActivity.this.deviceId, 0,
                                                            33046, msg);
                                                    deviceClient.sendCommand(request);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            }
                            case 2: {
                                MessageDialog dialog = new MessageDialog();
                                dialog.show(SystemInfoActivity.this, getText(R.string.dialog_hint).toString(),
                                        getText(R.string.sys_info_update_new_doorbell).toString(),
                                        getText(R.string.cancel).toString(),
                                        getText(R.string.ok).toString(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (checkDeviceOnline(SystemInfoActivity.this, hostDevice)) {
                                                    upgradeMode = 1;
                                                    loadingDialog = new CountdownLoadingDialog(SystemInfoActivity.this,
                                                            getString(R.string.dialog_loading), false);
                                                    loadingDialog.show();

                                                    byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(1);
                                                    CameraCommand request = new CameraCommand(SystemInfoActivity.this.deviceId, 0,
                                                            33046, msg);
                                                    deviceClient.sendCommand(request);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            }
                            case 3: {
                                MessageDialog dialog = new MessageDialog();
                                dialog.show(SystemInfoActivity.this, getText(R.string.dialog_hint).toString(),
                                        getText(R.string.sys_info_update_new_gateway_doorbell).toString(),
                                        getText(R.string.cancel).toString(),
                                        getText(R.string.ok).toString(), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (checkDeviceOnline(SystemInfoActivity.this, hostDevice)) {
                                                    upgradeMode = 1;
                                                    loadingDialog = new CountdownLoadingDialog(SystemInfoActivity.this,
                                                            getString(R.string.dialog_loading), false);
                                                    loadingDialog.show();

                                                    byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(1);
                                                    CameraCommand request = new CameraCommand(SystemInfoActivity.this.deviceId, 0,
                                                            33046, msg);
                                                    deviceClient.sendCommand(request);
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            }
                            case 0: {
                                // HintDialog comes from getInstance and has a single button that
                                // only closes it.
                                HintDialog dialog = HintDialog.getInstance();
                                dialog.show(SystemInfoActivity.this, "", getText(R.string.sys_info_new).toString(),
                                        getText(R.string.recode_setting_off).toString(),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                break;
                            }
                        }
                    } else if (result == 0) {
                        ToastUtil.showToast(SystemInfoActivity.this, getText(R.string.sys_info_updateing).toString());
                    } else {
                        ToastUtil.showToast(SystemInfoActivity.this, getText(R.string.sys_info_update_fail).toString());
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the info views and the toolbar, so it must run after setContentView. The toolbar's own
     * title is blanked so only tv_title shows, the back icon finishes the activity, and the
     * version row and the check-update text route to onClick.
     */
    private void initViews() {
        runTimeView = (TextView) findViewById(R.id.tv_run_time);
        modeText = (TextView) findViewById(R.id.tv_mode);
        vendorView = (TextView) findViewById(R.id.tv_vendor);
        versionView = (TextView) findViewById(R.id.tv_version);
        totalSizeView = (TextView) findViewById(R.id.tv_total_size);
        checkUpView = (TextView) findViewById(R.id.tv_check_up);
        availableSizeView = (TextView) findViewById(R.id.tv_avilible_size);
        nvrVersionView = (TextView) findViewById(R.id.tv_nvr_version);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.sys_info);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        versionLayout = (RelativeLayout) findViewById(R.id.rl_version);
        versionLayout.setOnClickListener(this);
        checkUpView.setOnClickListener(this);
    }

    @Override
    public void onActionReceived(ActionData action) {

    }

    /**
     * Posts the status as the message code with a null payload so deviceHandler handles it on the
     * main thread; a null action is ignored.
     */
    @Override
    public void onStatusChanged(ActionData action) {
        if (action != null) {
            String deviceId = action.did;
            int what = action.status;
            Bundle bundle = new Bundle();
            bundle.putString("did", deviceId);
            bundle.putByteArray("resp", null);
            Message msg = deviceHandler.obtainMessage();
            msg.what = what;
            msg.setData(bundle);
            deviceHandler.sendMessage(msg);
        }
    }

    /**
     * The payload's first int becomes the message code, which deviceHandler matches against its
     * payload cases such as 817 or 33047, and the payload bytes travel as "resp".
     */
    @Override
    public void onAlarmChanged(ActionData action) {
        if (action != null) {
            IntBytePair data = action.payload;
            byte[] resp = data.bytes;
            int[] type = data.ints;
            String deviceId = action.did;
            Bundle bundle = new Bundle();
            bundle.putString("did", deviceId);
            bundle.putByteArray("resp", resp);
            Message msg = deviceHandler.obtainMessage();
            msg.what = type[0];
            msg.setData(bundle);
            deviceHandler.sendMessage(msg);
        }
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> list) {

    }

    @Override
    public void onEventReceived(ActionData event) {

    }

    /**
     * Returns true only when the host is connected (online 2); every other state returns false
     * after its own feedback: a toast while connecting, a password dialog after a rejection, a
     * reconnect prompt when offline, and nothing for any other value. The callers in this class
     * send their command only on true.
     */
    public boolean checkDeviceOnline(final Context context, final HostDevBean host) {
        if (host.online == 2) {
            return true;
        } else if (host.online == 1) {
            ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
            return false;
        } else if (host.online == 3) {
            final InputDialog dialog = new InputDialog();
            dialog.showInputDialog(context, getString(R.string.host_input_correct_pwd), getString(R.string.cancel),
                    getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Saves the typed password and marks the host connecting before
                            // retrying: A1 hosts get it sent as command 16 over the open link,
                            // while B1 hosts, or a screen opened with type C1, get a full
                            // disconnect and restart with the new password. Other types keep the
                            // new password and are sent nothing.
                            dialog.dismiss();
                            host.online = 1;
                            host.pw = dialog.getInputText();
                            if ("A1".equals(host.dev_type)) {
                                byte[] request = ToastUtil.PasswordEncoder.encode(host.pw.getBytes());

                                CameraCommand data = new CameraCommand(host.did, 0, 16, request);
                                deviceClient.sendCommand(data);
                            } else if ("B1".equals(host.dev_type) || "C1".equals(devType)) {
                                deviceClient.disconnect(host.did);
                                deviceClient.startWithPassword(host.did, host.pw);
                            }
                        }
                    });
            return false;
        } else if (host.online == 0) {
            final MessageDialog dialog = new MessageDialog();
            dialog.show(context, context.getText(R.string.dialog_hint).toString(),
                    context.getString(R.string.check_host_state_tip),
                    context.getText(R.string.cancel).toString(),
                    context.getText(R.string.ok).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reconnects from scratch: drops the old session, gets or creates a
                            // connection for the id and starts it with the stored password; the
                            // outcome comes back through onStatusChanged.
                            dialog.dismiss();
                            deviceClient.disconnect(host.did);
                            deviceClient.getOrCreateConnection(host.did);
                            deviceClient.startWithPassword(host.did, host.pw);
                        }
                    });
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_up: {
                // Resets to mode 0 so the next 33047 reply is shown as a check result; 33046 with
                // content 0 is sent only when connected.
                upgradeMode = 0;
                if (checkDeviceOnline(this, hostDevice)) {
                    loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
                    loadingDialog.show();

                byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(0);
                CameraCommand request = new CameraCommand(deviceId, 0,
                        33046, msg);
                deviceClient.sendCommand(request);
                }
                break;
            }
            case R.id.rl_version: {
                // While an update is known, shows the stored note and on confirm sends 33046 with
                // content 0 if connected; otherwise it only toasts that the device is current.
                if (!upToDate) {
                    final MessageDialog dialog = new MessageDialog();
                    dialog.show(this, getString(R.string.sys_info_nvr_updata),
                            upgradeNote, getText(R.string.cancel).toString(),
                            getText(R.string.ok).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkDeviceOnline(SystemInfoActivity.this, hostDevice)) {
                                        loadingDialog = new CountdownLoadingDialog(SystemInfoActivity.this,
                                                getString(R.string.dialog_loading), false);
                                        loadingDialog.show();

                                        byte[] msg = AVIOCTRLDEFs.SMsgAVIoctrlUpgradeReq.parseContent(0);
                                        CameraCommand request = new CameraCommand(deviceId, 0,
                                                33046, msg);
                                        deviceClient.sendCommand(request);
                                    }
                                    dialog.dismiss();
                                }
                            });
                } else {
                    ToastUtil.showToast(this, getString(R.string.sys_info_new));
                }

                break;
            }
        }
    }

    /**
     * Reads the device id and type from the intent, then looks up the host record. If no
     * connection manager is available it toasts and returns before initViews, so the views stay
     * unbound. The first info request, 33106 with the host record's channel encoded, is sent only
     * when checkDeviceOnline reports connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_KEEP_SCREEN_ON);
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));
        deviceId = getIntent().getStringExtra("_did");
        devType = getIntent().getStringExtra("dev_type");
        hostDevice = com.renmenix.easyringv3.notify.HostFragment.findHost(this, deviceId);
        deviceClient = DeviceConnectionManager.getInstance();
        if (deviceClient == null) {
            ToastUtil.showToast(this, getString(R.string.init_fail));
            return;
        }

        initViews();
        upgradeNote = getString(R.string.dev_upgrade_note);
        if (checkDeviceOnline(this, hostDevice)) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();

            byte[] request = ToastUtil.ChannelEncoder.encode(hostDevice.ch);
            CameraCommand req = new CameraCommand(deviceId, 0,
                    33106, request);
            deviceClient.sendCommand(req);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with the connection manager on each resume so its status and
        // payload callbacks reach deviceHandler.
        deviceClient.setListener(this);
    }
}
