/*
 * Drives a settings list for one sensor whose rows are radio-style choices. The mode is fixed when
 * the adapter is built: camera presets (1) and sensitivity levels (4) come from a string list,
 * while sockets (2) and alarms (3) come from a device list. Both constructors look up the sensor
 * by its id through SensorListActivity. Each row's mark comes from that sensor's stored setting
 * until a setter supplies an index other than -1, and from then on from that index. In socket
 * mode, a switch on the chosen row flips the sensor's socket activation flag, which all rows
 * share.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SensorListActivity;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SensorSettingAdapter extends BaseAdapter {

    /**
     * Used only in modes 1 and 4, and set only by the string-list constructor.
     */
    private List<String> names;
    /**
     * Used only in modes 2 and 3, and set only by the device-list constructor.
     */
    private List<SensorBaseBean> devices;
    private Context context;
    /**
     * getView checks this for null and, when it is null, leaves the row's radio icon and
     * background as the recycled view had them.
     */
    private SensorBaseBean sensor;

    /**
     * 1是摄像头预置位，2是插座，3是警报器，4是灵敏度
     */
    private int mode;

    /**
     * 设置选中的摄像头
     */
    private int selectedCamIndex = -1;

    /**
     * 设置选中的插座
     */
    private int selectedSocketIndex = -1;

    /**
     * 选中的警报器
     */
    private int selectedAlarmIndex = -1;

    /**
     * 选中的灵敏度
     */
    private int selectedSensitivityIndex = -1;

    //设备列表（插座、警报器）
    public SensorSettingAdapter(Context context, ArrayList<SensorBaseBean> devices, String sensorId, int mode) {
        super();
        this.context = context;
        this.devices = devices;
        this.sensor = SensorListActivity.findSensorByDid(sensorId);
        this.mode = mode;
    }

    /**
     * The default of -1 means nothing has been picked on this screen yet, and any other value
     * replaces the sensor's stored setting when rows are drawn. None of these setters refreshes
     * the list, so a new mark only shows on the next getView.
     */
    public void setSelectedCamIndex(int selectedCamIndex) {
        this.selectedCamIndex = selectedCamIndex;
    }

    public void setSelectedSocketIndex(int selectedSocketIndex) {
        this.selectedSocketIndex = selectedSocketIndex;
    }

    public void setSelectedAlarmIndex(int selectedAlarmIndex) {
        this.selectedAlarmIndex = selectedAlarmIndex;
    }

    public void setSelectedSensitivityIndex(int selectedSensitivityIndex) {
        this.selectedSensitivityIndex = selectedSensitivityIndex;
    }

    /**
     * 设置文字左边图片
     */
    public void setLeftIcon(TextView textView, int icon){
        Drawable select_added = context.getResources().getDrawable(icon);
        // setCompoundDrawables draws with whatever bounds the drawable already has, so the bounds
        // are set here to the drawable's minimum size first.
        select_added.setBounds(0, 0, select_added.getMinimumWidth(), select_added.getMinimumHeight());
        textView.setCompoundDrawables(select_added, null, null, null);
    }

    //文字列表（预置位、灵敏度）
    public SensorSettingAdapter(Context context, List<String> names, String sensorId, int mode) {
        super();
        this.context = context;
        this.names = names;
        this.sensor = SensorListActivity.findSensorByDid(sensorId);
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Modes 1 and 4 count the string list and modes 2 and 3 count the device list. Any other
        // mode yields an empty list.
        if (mode == 1)
            return names.size();
        else if (mode == 2)
            return devices.size();
        else if (mode == 3)
            return devices.size();
        else if (mode == 4)
            return names.size();
        else
            return 0;
    }

    @Override
    public Object getItem(int position) {
        if (mode == 1)
            return names.get(position);
        else if (mode == 2)
            return devices.get(position);
        else if (mode == 3)
            return devices.get(position);
        else if (mode == 4)
            return names.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids carry no stable key.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view. Otherwise the views cached in
        // the tag are reused, and every branch below must reset whatever it changes.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.sensor_setting_item, null);

            viewHolder.camParent = convertView.findViewById(R.id.sensor_setting_cam_parent);
            viewHolder.camName = convertView.findViewById(R.id.tv_link_cam_name);

            viewHolder.visibleSwitch = convertView.findViewById(R.id.st_vilibale);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mode == 1){
            final String name = names.get(position);
            if (sensor != null) {
                // When nothing has been picked yet, the stored preset index chooses the row. For
                // example, a preset of 2 marks the third row.
                if (selectedCamIndex == -1) {
                    if (position == sensor.getCamPreset()){
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    }else{
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                } else {
                    if (position == selectedCamIndex) {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                }

                viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_right_bg);
                viewHolder.camName.setText(name);
            }
        }else if (mode == 2) {

            // A device whose decoded name is empty or whitespace is shown with the string resource
            // none. Otherwise the decoded name is shown untrimmed.
            viewHolder.camName.setText(ToastUtil.decodeName(devices.get(position).getSzDevName()).trim().length()  == 0? context.getString(R.string.none) : ToastUtil.decodeName(devices.get(position).getSzDevName()));
            if (sensor != null) {
                if (selectedSocketIndex == -1) {
                    // The decoded id of the sensor's linked socket is compared with this row's
                    // decoded device id. The matching row gets the selected icon and a visible
                    // switch, and every other row hides its switch.
                    String socketId = ToastUtil.decodeId(sensor.getLinkSocket());
                    String linkId = ToastUtil.decodeId(devices.get(position).getSzDevID());

                    if (socketId.equals(linkId)) {
                        viewHolder.visibleSwitch.setVisibility(View.VISIBLE);
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        viewHolder.visibleSwitch.setVisibility(View.INVISIBLE);
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                } else {
                    if (position == selectedSocketIndex) {
                        viewHolder.visibleSwitch.setVisibility(View.VISIBLE);
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        viewHolder.visibleSwitch.setVisibility(View.INVISIBLE);
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                }

                // The old listener is detached before setChecked, so that restoring the state on a
                // recycled row does not run a listener left from an earlier row and toggle the
                // flag.
                viewHolder.visibleSwitch.setOnCheckedChangeListener(null);
                if (sensor.getSocketActivated() == 0)
                    viewHolder.visibleSwitch.setChecked(false);
                else
                    viewHolder.visibleSwitch.setChecked(true);
                viewHolder.visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The flag is flipped from its stored value rather than from isChecked.
                        // notifyDataSetChanged then redraws every row's switch from the one shared
                        // flag.
                        if (sensor.getSocketActivated() == 0)
                            sensor.setSocketActivated(1);
                        else
                            sensor.setSocketActivated(0);
                        notifyDataSetChanged();
                    }
                });

                viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_chazuo_item_bg);

                // Row 0 never shows a switch: GONE here overrides the VISIBLE set above, even when
                // row 0 is the linked or picked socket.
                if (position == 0)
                    viewHolder.visibleSwitch.setVisibility(View.GONE);
            }
        }else if (mode == 3) {
            viewHolder.camName.setText(ToastUtil.decodeName(devices.get(position).getSzDevName()).trim().length()  == 0? context.getString(R.string.none) : ToastUtil.decodeName(devices.get(position).getSzDevName()));
            if (sensor != null) {
                if (selectedAlarmIndex == -1) {
                    // This uses the same decoded id comparison as socket mode, but alarm rows have
                    // no switch.
                    String alarmId = ToastUtil.decodeId(sensor.getLinkAlarm());
                    String linkAlarmId = ToastUtil.decodeId(devices.get(position).getSzDevID());
                    // Logs both decoded ids for every alarm row drawn while no pick has been made.
                    Log.i("tt777", "sensor_link_alarm_id = " + alarmId+ "--linkAlarmId=" + linkAlarmId);
                    if (alarmId.equals(linkAlarmId)) {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                } else {
                    if (position == selectedAlarmIndex) {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                }

                viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_chazuo_item_bg);
            }
        }else if (mode == 4) {
            final String name = names.get(position);
            viewHolder.camName.setText(name);
            if (sensor!= null) {
                if (selectedSensitivityIndex == -1) {
                    // Stored sensitivity values map to rows as 2 * position + 1. Position 0
                    // matches 1, position 1 matches 3, and position 2 matches 5, so an even stored
                    // value marks no row.
                    if (sensor.getSensitivity() == position + position + 1) {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                } else {
                    if (position == selectedSensitivityIndex) {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_select_bg);
                    } else {
                        setLeftIcon(viewHolder.camName, R.mipmap.sensor_set_item_radio_no_select_bg);
                    }
                }

                viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_chazuo_item_bg);
            }
        }
        return convertView;
    }

    /**
     * Holds the views found once at inflation and kept in the row's tag, so recycled rows skip
     * findViewById. The switch is only shown in socket mode.
     */
    class ViewHolder {
        RelativeLayout camParent;
        TextView camName;

        SwitchButton visibleSwitch;
    }
}
