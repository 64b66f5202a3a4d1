package com.renmenix.easyringv3;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.adapter.CameraListAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.ScamraListBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.DeviceInfo;
import com.renmenix.easyringv3.util.ToastUtil;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Cameras of a hub (Bundle "_did"), started by RealLiveActivity for result. Lists the cameras the
 * hub finds on its network (1298 -> 1299, 56-byte records) and flags those already in its camera
 * list (1095 -> 1096, CameraItem records) as added. The tree has no command that adds a camera,
 * so choosing one only returns RESULT_OK; the caller then restarts its stream and list.
 */
public class AddHostCameraActivity extends Activity implements ActionListener, View.OnClickListener {

    private String deviceId;
    private HostDevBean device;
    private DeviceConnectionManager sdkController;
    private final List<ScamraListBean> cameras = new ArrayList<ScamraListBean>();
    private final List<String> addedCamIds = new ArrayList<String>();
    private CameraListAdapter cameraAdapter;
    private TextView emptyText;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            byte[] resp = msg.getData().getByteArray("resp");
            String did = msg.getData().getString("did");
            if (resp == null || did == null || !did.equals(deviceId)) {
                return;
            }
            switch (msg.what) {
                case 1096: {
                    int count = resp.length >= 4 ? ByteUtils.readInt(resp, 0) : 0;
                    addedCamIds.clear();
                    byte[] one = new byte[ToastUtil.CameraItem.getSize()];
                    for (int i = 0; i < count && 4 + (i + 1) * one.length <= resp.length; i++) {
                        System.arraycopy(resp, 4 + i * one.length, one, 0, one.length);
                        addedCamIds.add(ToastUtil.bytesToString(new ToastUtil.CameraItem(one).camId));
                    }
                    markAdded();
                    break;
                }
                case 1299: {
                    int count = resp.length >= 4 ? ByteUtils.readInt(resp, 0) : 0;
                    cameras.clear();
                    byte[] one = new byte[56];
                    for (int i = 0; i < count && 4 + (i + 1) * 56 <= resp.length; i++) {
                        System.arraycopy(resp, 4 + i * 56, one, 0, 56);
                        cameras.add(new ScamraListBean(one));
                    }
                    markAdded();
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void markAdded() {
        for (ScamraListBean cam : cameras) {
            cam.setIsAdded(addedCamIds.contains(cam.getCamID()));
        }
        emptyText.setVisibility(cameras.size() == 0 ? View.VISIBLE : View.GONE);
        cameraAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_host_camera);
        deviceId = getIntent().getExtras().getString("_did");
        device = HostFragment.findHost(this, deviceId);
        sdkController = DeviceConnectionManager.getInstance();

        ImageButton backButton = (ImageButton) findViewById(R.id.ibtn_left);
        backButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        ListView listView = (ListView) findViewById(R.id.ls_add_cam);
        cameraAdapter = new CameraListAdapter(this, cameras) {
            @Override
            protected void onCameraClick(ScamraListBean camera) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onItemClick(DeviceInfo data) {
            }
        };
        listView.setAdapter(cameraAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkController.setListener(this);
        if (device == null || device.online != 2) {
            ToastUtil.showToast(this, getString(R.string.connstus_disconnect));
            return;
        }
        sdkController.sendCommand(new CameraCommand(deviceId, 0, 1095, ToastUtil.CameraListCommand.build(device.ch)));
        sdkController.sendCommand(new CameraCommand(deviceId, 0, 1298, ToastUtil.CameraStatusCommand.build(device.ch)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkController.setListener(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibtn_left) {
            finish();
        }
    }

    @Override
    public void onAlarmChanged(ActionData actionData) {
        if (actionData == null || actionData.payload == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString("did", actionData.did);
        data.putByteArray("resp", actionData.payload.bytes);
        Message msg = uiHandler.obtainMessage();
        msg.what = actionData.payload.ints[0];
        msg.setData(data);
        uiHandler.sendMessage(msg);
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
