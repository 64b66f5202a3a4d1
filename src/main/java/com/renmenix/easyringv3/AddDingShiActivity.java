package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.DayScheduleAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.TimingEncoder;
import com.renmenix.easyringv3.util.ToastUtil.TimingEntry;
import com.ixrelor.ipcam.lib.stream.ActionData;
import com.ixrelor.ipcam.lib.stream.ActionListener;
import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IntBytePair;
import com.ixrelor.ipcam.lib.stream.LanDeviceInfo;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds a timer to the socket "sensor_did" of host "did", or edits the timer passed as "plugTime".
 * The timer (time of day, weekdays '0'/'1' Monday..Sunday, on/off action) is sent with 1580; the
 * time goes out as epoch seconds of the chosen time today (tomorrow for a one-off time already
 * past), as SensorSettingFragment sends repeating entries. A reply of 0 closes the screen and the
 * socket screen reloads its timers when it resumes.
 */
public class AddDingShiActivity extends AppCompatActivity implements ActionListener {
    private String sensorDid;
    private String deviceId;
    private TimingEntry entry;
    private TimePicker timePicker;
    private SwitchButton actionSwitch;
    private List<Map<String, Integer>> dayItems = new ArrayList<Map<String, Integer>>();
    private DayScheduleAdapter dayAdapter;
    private DeviceConnectionManager ipcamClient;
    private CountdownLoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dingshi);
        sensorDid = getIntent().getStringExtra("sensor_did");
        deviceId = getIntent().getStringExtra("did");
        if (sensorDid == null || deviceId == null) {
            finish();
            return;
        }
        ipcamClient = DeviceConnectionManager.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.a05_add_dingshi_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        entry = (TimingEntry) getIntent().getSerializableExtra("plugTime");
        if (entry == null) {
            entry = new TimingEntry(new byte[TimingEntry.size()]);
            entry.enable = '1';
            entry.switchState = 1;
        }

        boolean repeating = false;
        for (int i = 0; i < 7; i++) {
            int day = entry.weekDays != null && i < entry.weekDays.length ? entry.weekDays[i] : 0;
            boolean on = day == 1 || day == '1';
            repeating = repeating || on;
            Map<String, Integer> item = new HashMap<String, Integer>();
            item.put("day", i);
            item.put("check", on ? 0x31 : 0x30);
            dayItems.add(item);
        }

        int hour;
        int minute;
        if (repeating) {
            hour = entry.time / 3600;
            minute = entry.time % 3600 / 60;
        } else {
            Calendar c = Calendar.getInstance();
            if (entry.time != 0) {
                c.setTimeInMillis(entry.time * 1000L);
            }
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }
        timePicker = (TimePicker) findViewById(R.id.tp_time);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        actionSwitch = (SwitchButton) findViewById(R.id.st_action);
        actionSwitch.setChecked(entry.switchState == 1);

        ListView weekList = (ListView) findViewById(R.id.lv_week);
        dayAdapter = new DayScheduleAdapter(this, dayItems) {
            @Override
            public void onItemClick(Map<String, Integer> day, int position) {
                day.put("check", day.get("check") == 0x31 ? 0x30 : 0x31);
                notifyDataSetChanged();
            }
        };
        weekList.setAdapter(dayAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ipcamClient != null) {
            ipcamClient.setListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_no_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            saveTiming();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveTiming() {
        HostDevBean host = HostFragment.findHost(this, deviceId);
        SensorBaseBean sensor = SensorListActivity.findSensorByDid(sensorDid);
        if (host == null || host.online != 2 || sensor == null) {
            ToastUtil.showToast(this, getString(R.string.host_dev_reconnect));
            return;
        }
        byte[] week = new byte[7];
        boolean repeating = false;
        for (int i = 0; i < 7; i++) {
            week[i] = (byte) (int) dayItems.get(i).get("check");
            repeating = repeating || week[i] == 0x31;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (!repeating && c.getTimeInMillis() < System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        entry.weekDays = week;
        entry.time = (int) (c.getTimeInMillis() / 1000);
        entry.switchState = actionSwitch.isChecked() ? 1 : 0;

        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_setting), false);
        loadingDialog.show();
        byte[] body = TimingEncoder.encode(sensor.getSzDevID(), entry);
        ipcamClient.sendCommand(new CameraCommand(deviceId, 0, 1580, body));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] resp = msg.getData().getByteArray("resp");
            if (msg.what == 1581) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (resp != null && resp.length >= 4 && ByteUtils.readInt(resp, 0) == 0) {
                    ToastUtil.showToast(AddDingShiActivity.this, getString(R.string.host_setting_success));
                    finish();
                } else {
                    ToastUtil.showToast(AddDingShiActivity.this, getString(R.string.host_setting_fail));
                }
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
