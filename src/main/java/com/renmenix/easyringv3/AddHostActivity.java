package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmenix.easyringv3.adapter.CameraListAdapter;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.ScamraListBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.DeviceInfo;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Add-device screen (started by HostFragment for result 1; by SmartConfigActivity for result 1
 * and WifiConfigOne for result 2 with the found uid as "_did"). A device is added by its id,
 * name and password through /device/addDev.html; RESULT_OK lets HostFragment reload its list,
 * which stores and connects the new device. The LAN search (LocalUserLoader / LanDiscovery) fills
 * foundDevices; a found row fills the id field. Smart Wi-Fi (SmartConfigActivity) and sound-wave
 * (WifiConfigOne) set-up are started from here and their RESULT_OK is passed on.
 */
public class AddHostActivity extends AppCompatActivity implements View.OnClickListener {

    /** Devices answering the LAN search (written by LanDiscovery's receiver thread). */
    public static List<DeviceInfo> foundDevices = new CopyOnWriteArrayList<DeviceInfo>();

    /** Whether the uid is already in the device list. */
    public static boolean isDidAdded(String uid) {
        for (HostDevBean host : HostFragment.hostDevices) {
            if (host.did.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private EditText didInput;
    private EditText nameInput;
    private EditText pwdInput;
    private CameraListAdapter lanAdapter;
    private CountdownLoadingDialog loadingDialog;

    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {   // addDev reply
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj == null) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.sys_err));
                        break;
                    }
                    GsonResultBean<String> result = new Gson().fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<String>>(){}.getType());
                    String status = result.getStatus();
                    if ("0".equals(status)) {
                        HostFragment.addSuccessFlag = 1;
                        setResult(RESULT_OK);
                        finish();
                    } else if ("-1".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.platform_error));
                    } else if ("-2".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.did_invalid));
                    } else if ("-3".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.device_name_invalid));
                    } else if ("-4".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.device_password_invalid));
                    } else if ("-5".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.uid_has_been_bind));
                    } else if ("-6".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.not_login));
                    } else if ("-7".equals(status)) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.the_token_overdue_invalid));
                    } else {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.add_fail));
                    }
                    break;
                }
                case 2: {   // LAN search done
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    lanAdapter.notifyDataSetChanged();
                    if (foundDevices.size() == 0) {
                        ToastUtil.show(AddHostActivity.this, getString(R.string.a02_lan_none));
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_host);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.l1_add_device);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        didInput = (EditText) findViewById(R.id.et_add_did);
        nameInput = (EditText) findViewById(R.id.et_add_name);
        pwdInput = (EditText) findViewById(R.id.et_add_pwd);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("_did") != null) {
            didInput.setText(extras.getString("_did"));
        }

        ((Button) findViewById(R.id.btn_add_host)).setOnClickListener(this);
        ((Button) findViewById(R.id.btn_lan_search)).setOnClickListener(this);
        findViewById(R.id.tv_smart_config).setOnClickListener(this);
        findViewById(R.id.tv_voice_config).setOnClickListener(this);

        foundDevices.clear();
        lanAdapter = new CameraListAdapter(this, foundDevices, 1) {
            @Override
            protected void onCameraClick(ScamraListBean camera) {
            }

            @Override
            protected void onItemClick(DeviceInfo data) {
                didInput.setText(data.getUid());
            }
        };
        ((ListView) findViewById(R.id.lv_lan_devices)).setAdapter(lanAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_host) {
            addHost();
        } else if (id == R.id.btn_lan_search) {
            foundDevices.clear();
            lanAdapter.notifyDataSetChanged();
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_searching), false);
            loadingDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocalUserLoader.load();
                    mainHandler.sendEmptyMessage(2);
                }
            }).start();
        } else if (id == R.id.tv_smart_config) {
            startActivityForResult(new Intent(this, SmartConfigActivity.class), 3);
        } else if (id == R.id.tv_voice_config) {
            startActivityForResult(new Intent(this, WifiConfigOne.class), 4);
        }
    }

    private void addHost() {
        String did = didInput.getText().toString().trim();
        String name = nameInput.getText().toString().trim();
        String pwd = pwdInput.getText().toString();

        if (did.length() == 0) {
            ToastUtil.show(this, getString(R.string.did_invalid));
            return;
        }
        if (pwd.length() == 0) {
            ToastUtil.show(this, getString(R.string.login_pwd_empt));
            return;
        }
        if (isDidAdded(did)) {
            ToastUtil.show(this, getString(R.string.uid_has_been_added));
            return;
        }
        if (name.length() == 0) {
            name = did;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("utoken", CommUtil.getStringPref(this, "token"));
        params.put("did", AesCipher.encrypt(did));
        params.put("name", InputValidator.encodeName(name));
        params.put("pwd", AesCipher.encrypt(pwd));
        params.put("type", "");
        params.put("brand", "iCare");

        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("url", "http://api.ring-service.example/device/addDev.html");
        new HttpTask(mainHandler, 1).execute(urlMap, params);

        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 4 && data != null && data.getStringExtra("did") != null
                && !isDidAdded(data.getStringExtra("did"))) {
            // WifiConfigOne registered the device and stored it (row db_id): list that row, so the
            // reload updates it instead of storing the device a second time; as a new device it is
            // subscribed for push like one the reload adds.
            HostDevBean host = new HostDevBean((int) data.getLongExtra("db_id", 0), data.getStringExtra("did"),
                    data.getStringExtra("dev_pwd"), data.getStringExtra("dev_name"), data.getStringExtra("type"), false);
            host.newpush = true;
            HostFragment.hostDevices.add(host);
        }
        if (requestCode == 3 || requestCode == 4) {
            HostFragment.addSuccessFlag = 1;
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
