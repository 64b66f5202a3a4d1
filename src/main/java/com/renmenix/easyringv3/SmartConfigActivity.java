/*
 * Runs the Wi-Fi setup for a device: the user enters or fetches the phone's current SSID and a
 * password, and the start button gives both to ElianNative's smart connection while
 * DeviceConnectionManager searches the LAN. The activity receives search results only between
 * onResume and onPause, and onPause also stops the smart connection. A found device that is not
 * already in HostFragment.hostDevices opens AddHostActivity. When nothing new is found, the send
 * is restarted and another search begins. A RESULT_OK from AddHostActivity is passed back to this
 * activity's caller.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.DeviceInfo;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.mediatek.elian.ElianNative;

import java.util.ArrayList;
import java.util.List;

public class SmartConfigActivity extends AppCompatActivity implements View.OnClickListener,ActionListener {
    private WifiManager wifiManager;

    private TextView titleView;
    private EditText ssidInput;
    private EditText pwdInput;
    private ImageView iconGetWifi;
    private ImageView waitAnimView;
    private ImageView configingAnimView;
    private ImageView doneAnimView;
    private TextView startConfigButton;
    private TextView skipButton;

    private AnimationDrawable waitThisAnim;
    private AnimationDrawable smartConfiging;
    private AnimationDrawable configDone;
    private CountdownLoadingDialog dialogBar;

    private DeviceConnectionManager lanSearcher = null;

    /**
     * Holds devices found by the search that are not saved hosts, in arrival order. Only onResume
     * clears it, so results from repeated searches pile up until the next resume, and only the
     * first entry is ever opened.
     */
    List<DeviceInfo> hostList = new ArrayList<>();

    /**
     * Created in onCreate. Both send paths call Init and Start as a pair with the same constant
     * arguments.
     */
    private ElianNative smartConnector;

    /**
     * Scans the saved hosts and returns true at the first one whose did equals uid. An empty host
     * list gives false, so every found device counts as new.
     */
    private boolean isHostAdded(String uid) {
        for (HostDevBean host : HostFragment.hostDevices) {
            if (host.did.equals(uid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies each LanDeviceInfo into a DeviceInfo (uid, address as ip, type as port) and queues it
     * unless its uid is already a saved host. Duplicates within one list or across searches are
     * not filtered. A null or empty list queues nothing and goes straight to the retry branch.
     */
    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> deviceList) {
        if (deviceList!=null && deviceList.size()>0) {
            for (LanDeviceInfo lan:deviceList) {
                DeviceInfo info = new DeviceInfo();
                info.uid = lan.uid;
                String did = info.uid;
                info.ip = lan.address;
                info.port = lan.type;

                if (!isHostAdded(did)) {
                    hostList.add(info);
                }
            }

        }
        // 转到UI线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If a device was found, the searching dialog is closed, the password is cleared,
                // and AddHostActivity gets the first queued uid as _did under request 1. If none
                // was found, the sender restarts from the current field values and a new search
                // starts, so the loop continues until a device appears or onPause detaches the
                // listener.
                if (hostList.size()>0) {
                    //更新UI
                    if (dialogBar!=null) {
                        if (dialogBar.isShowing()) {
                            dialogBar.cancel();
                        }
                    }
                    pwdInput.setText("");
                    Intent i = new Intent(SmartConfigActivity.this, AddHostActivity.class);
                    i.putExtra("_did", hostList.get(0).uid);
                    startActivityForResult(i, 1);
                } else {
                    String ssid = ssidInput.getText().toString();
                    String pwd = pwdInput.getText().toString();

                    smartConnector.InitSmartConnection(null, 1,1);
                    smartConnector.StartSmartConnection(ssid, pwd, "0");

                    lanSearcher.searchLanDevices();
                    Log.i("aaaa", "================lanSerch2===================");
                }

            }
        });
    }

    @Override
    public void onActionReceived(ActionData action) {}

    @Override
    public void onEventReceived(ActionData action) {}

    @Override
    public void onStatusChanged(ActionData action) {}

    @Override
    public void onAlarmChanged(ActionData action) {}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with RESULT_OK is forwarded: the result intent goes unchanged to this
        // activity's caller and the screen closes. A cancel leaves the user here with the password
        // already cleared.
        if(requestCode == 1 && resultCode== RESULT_OK){
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.smart_config);

        smartConnector  = new ElianNative();

        ElianNative.loadLib();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView)findViewById(R.id.tv_title);
        titleView.setText(R.string.setup_WiFi);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without a manager instance the screen cannot search, so it shows init_fail and returns
        // before any view is bound.
        lanSearcher = DeviceConnectionManager.getInstance();
        if(lanSearcher==null){
            ToastUtil.show(SmartConfigActivity.this,getString(R.string.init_fail));
            finish();
            return;
        }

        ssidInput = (EditText) findViewById(R.id.wifi_ssid);
        pwdInput = (EditText) findViewById(R.id.wifi_pwd);
        waitAnimView = (ImageView) findViewById(R.id.wifi_wait_anni);
        configingAnimView = (ImageView) findViewById(R.id.wifi_configing_anni);
        doneAnimView = (ImageView) findViewById(R.id.wifi_done_anni);
        iconGetWifi = (ImageView) findViewById(R.id.iv_rf);
        iconGetWifi.setOnClickListener(this);
        startConfigButton = (TextView) findViewById(R.id.start_config);
        skipButton = (TextView) findViewById(R.id.skip);

        startConfigButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        waitThisAnim = (AnimationDrawable) waitAnimView.getDrawable();
        waitThisAnim.start();
        smartConfiging = (AnimationDrawable) configingAnimView.getDrawable();
        smartConfiging.start();
        configDone = (AnimationDrawable) doneAnimView.getDrawable();
        configDone.start();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The SSID is prefilled only when Wi-Fi is on. A quoted value is stripped: "HomeNet" with
        // its quotes has length 9, and substring(1, 8) gives HomeNet. An unquoted value is kept,
        // and an empty one sets the field to empty.
        if (wifiManager.isWifiEnabled()) {
            String gotSsid = wifiManager.getConnectionInfo().getSSID();
            int length = gotSsid.length();
            if(length==0){
                Log.i("aaaa","");
            }else {
                if (gotSsid.startsWith("\"") && gotSsid.endsWith("\"")) {
                    gotSsid = gotSsid.substring(1, length - 1);
                }
            }
            ssidInput.setText(gotSsid);
        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The listener is detached first, so a search that ends while paused cannot open
        // AddHostActivity or restart the sender.
        lanSearcher.setListener(null);
        smartConnector.StopSmartConnection();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Pairs with onPause. Clearing hostList makes a search after returning from
        // AddHostActivity start from an empty queue.
        lanSearcher.setListener(this);
        if (hostList.size()>0)
            hostList.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rf:
                // Same SSID fetch as onCreate, but an empty SSID returns without touching the
                // field, so a typed value is kept.
                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled()) {
                    String gotSsid = wifiManager.getConnectionInfo().getSSID();
                    int length = gotSsid.length();
                    if(length == 0){
                        return;
                    }
                    else {
                        if (gotSsid.startsWith("\"") && gotSsid.endsWith("\"")) {
                            gotSsid = gotSsid.substring(1, length - 1);
                        }
                    }
                    ssidInput.setText(gotSsid);
                }
                break;

            case R.id.rl_parent:
                InputMethodManager imm2 = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                break;
            // Opens AddHostActivity without a _did extra under the same request code 1, so a
            // successful manual add also closes this screen through onActivityResult.
            case R.id.skip:
                pwdInput.setText("");
                Intent i = new Intent(SmartConfigActivity.this, AddHostActivity.class);
                startActivityForResult(i, 1);
                break;
            case R.id.start_config:
                InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                String ssid = ssidInput.getText().toString();
                String pwd = pwdInput.getText().toString();
                // Both fields must be non-empty, or a MessageDialog whose two buttons only dismiss
                // it is shown and nothing is sent. The SSID is checked first, so with both fields
                // empty only the SSID hint appears.
                if(ssid.length() == 0) {
                    final MessageDialog dialog = new MessageDialog();
                    dialog.show(this, getText(R.string.dialog_hint).toString(), getText(R.string.wifi_is_null).toString(), getText(R.string.cancel).toString(),
                            getText(R.string.ok).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                } else if(pwd.length() == 0){
                    final MessageDialog dialog = new MessageDialog();
                    dialog.show(this, getText(R.string.dialog_hint).toString(), getText(R.string.pwd_is_null).toString(), getText(R.string.cancel).toString(),
                            getText(R.string.ok).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }else{
                    // Starts the sender, shows the searching dialog and starts the first search.
                    // Its answer arrives in onListReceived, which either closes the dialog or
                    // repeats these calls except the dialog.
                    smartConnector.InitSmartConnection(null, 1, 1);
                    smartConnector.StartSmartConnection(ssid, pwd, "0");
                    dialogBar = new CountdownLoadingDialog(this, getString(R.string.dialog_searching), false, 30);
                    dialogBar.show();

                    lanSearcher.searchLanDevices();
                }
                break;
            default:
                break;
        }
    }

    View.OnClickListener stopConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            smartConnector.StopSmartConnection();
        }
    };
}
