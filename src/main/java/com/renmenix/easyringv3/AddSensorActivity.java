package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.SensorPopAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.SensorFactory;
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

/**
 * Pairs a new sensor with the host "_did": the user picks the type, enters the sensor's ID and a
 * name, and the host is sent that type's sensor command with the new ID (the host adds a sensor
 * whose ID it does not know): 0 → 1063, 5 → 1041, 6 → 1049, 7 → 1045 (no links), 13 → 1077,
 * 14 → 1081. A reply of 0 closes the screen with RESULT_OK; SensorListActivity reloads its list
 * in onResume.
 */
public class AddSensorActivity extends AppCompatActivity implements ActionListener {
    private String deviceId;
    private HostDevBean hostDev;
    private DeviceConnectionManager ipcamClient;
    private List<SensorFactory.SensorBase> sensorTypes = new ArrayList<SensorFactory.SensorBase>();
    private TextView typeView;
    private EditText idEdit;
    private EditText nameEdit;
    private int selectedType = -1;
    private CountdownLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sensor);
        deviceId = getIntent().getStringExtra("_did");
        if (deviceId == null) {
            finish();
            return;
        }
        hostDev = HostFragment.findHost(this, deviceId);
        ipcamClient = DeviceConnectionManager.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.a05_add_sensor_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        typeView = (TextView) findViewById(R.id.tv_sensor_type);
        idEdit = (EditText) findViewById(R.id.et_sensor_id);
        nameEdit = (EditText) findViewById(R.id.et_sensor_name);

        sensorTypes.add(new SensorFactory.SosSensor(this));
        sensorTypes.add(new SensorFactory.DoorSensor(this));
        sensorTypes.add(new SensorFactory.PirSensor(this));
        sensorTypes.add(new SensorFactory.SmokeSensor(this));
        sensorTypes.add(new SensorFactory.SocketSensor(this));
        sensorTypes.add(new SensorFactory.AlarmSensor(this));
        ListView typeList = (ListView) findViewById(R.id.lv_sensor_type);
        typeList.setAdapter(new SensorPopAdapter(this, sensorTypes));
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedType = sensorTypes.get(position).type;
                typeView.setText(sensorTypes.get(position).title);
            }
        });

        Button addButton = (Button) findViewById(R.id.btn_add_sensor);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSensor();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ipcamClient != null) {
            ipcamClient.setListener(this);
        }
    }

    private void addSensor() {
        if (selectedType < 0) {
            ToastUtil.showToast(this, getString(R.string.a05_sensor_add_type_select));
            return;
        }
        String sensorId = idEdit.getText().toString().trim();
        if (TextUtils.isEmpty(sensorId)) {
            ToastUtil.showToast(this, getString(R.string.a05_sensor_add_id_input));
            return;
        }
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToast(this, getString(R.string.sensor_door_name_input));
            return;
        }
        if (hostDev == null || hostDev.online != 2) {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
            return;
        }
        byte[] id;
        byte[] nameBytes;
        try {
            id = sensorId.getBytes("utf-8");
            nameBytes = name.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        byte[] none = new byte[20];
        byte[] body;
        int ioType;
        switch (selectedType) {
            case 0:
                body = ToastUtil.AddSensorCommand.build(id, nameBytes, 0, 0, none, 0, none);
                ioType = 1063;
                break;
            case 5:
                body = ToastUtil.UpdateSensorCommand.build(id, nameBytes, 0, 0, none, 0, none);
                ioType = 1041;
                break;
            case 6:
                body = ToastUtil.SensorCommandFull.build(id, nameBytes, 0, 0, none, 0, none, 1);
                ioType = 1049;
                break;
            case 7:
                body = ToastUtil.UpdateSensorCommandEx.build(id, nameBytes, 0, 0, none, 0, none, 1);
                ioType = 1045;
                break;
            case 13:
                body = ToastUtil.TimingNameEncoder.encode(id, nameBytes);
                ioType = 1077;
                break;
            case 14:
                body = ToastUtil.SensorNameEncoder.encode(id, nameBytes);
                ioType = 1081;
                break;
            default:
                return;
        }
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        ipcamClient.sendCommand(new CameraCommand(deviceId, 0, ioType, body));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] resp = msg.getData().getByteArray("resp");
            switch (msg.what) {
                case 1064:
                case 1042:
                case 1056:
                case 1046:
                case 1078:
                case 1088:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (resp != null && resp.length >= 4 && ByteUtils.readInt(resp, 0) == 0) {
                        ToastUtil.showToast(AddSensorActivity.this, getString(R.string.host_setting_success));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(AddSensorActivity.this, getString(R.string.host_setting_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData == null || !deviceId.equals(actionData.did)) {
            return;
        }
        IntBytePair payload = actionData.payload;
        Bundle bundle = new Bundle();
        bundle.putByteArray("resp", payload.bytes);
        Message msg = handler.obtainMessage();
        msg.what = payload.ints[0];
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void onStatusChanged(ActionData actionData) {
    }

    @Override
    public void onActionReceived(ActionData actionData) {
    }

    @Override
    public void onListReceived(ArrayList<LanDeviceInfo> deviceList) {
    }

    @Override
    public void onEventReceived(ActionData actionData) {
    }
}
