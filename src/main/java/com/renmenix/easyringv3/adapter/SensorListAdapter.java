/*
 * Binds each SensorBaseBean to a sensor_list_item row. SensorFactory supplies the icon and type
 * title for the sensor's type, ToastUtil turns the id and name byte fields into text, and the
 * switch is on when sensorSwitch is 1. The three listeners are rebuilt on every bind with that
 * row's type and did, so a reused row reports the sensor bound last. statusListener is read when
 * an event fires, so a listener set later still reaches existing rows.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.callback.StatusListener;
import com.renmenix.easyringv3.util.SensorFactory;
import com.renmenix.easyringv3.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

/**
 * Sensor rows of SensorListActivity: type icon, name, type, battery and signal, the on/off switch
 * (stb_statue) and a delete button. The switch reports onStatusUpdated(type, did), a tap on the
 * row onStatusChanged(type, did) and the delete button onMessage(did), did being the decoded
 * sensor id. Listeners are bound on every getView, after the switch state is set.
 */
public class SensorListAdapter extends BaseAdapter {
    private Context context;
    private List<SensorBaseBean> sensors;
    private LayoutInflater inflater;
    private StatusListener statusListener;

    public SensorListAdapter(Context context, List<SensorBaseBean> sensors) {
        this.context = context;
        this.sensors = sensors;
        this.inflater = LayoutInflater.from(context);
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Replaces the list reference and redraws all rows at once. From then on, rows are read from
     * the list passed in.
     */
    public void setData(List<SensorBaseBean> sensors) {
        this.sensors = sensors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return sensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sensor_list_item, null);
        }
        ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_sensor_icon);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_sensor_name);
        TextView typeView = (TextView) convertView.findViewById(R.id.tv_sensor_type);
        TextView batteryView = (TextView) convertView.findViewById(R.id.tv_sensor_battery);
        TextView signalView = (TextView) convertView.findViewById(R.id.tv_sensor_signal);
        SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.stb_statue);
        ImageView deleteView = (ImageView) convertView.findViewById(R.id.iv_sensor_delete);

        final SensorBaseBean sensor = sensors.get(position);
        final int type = sensor.getType();
        final String did = ToastUtil.decodeDeviceId(sensor.getSzDevID());

        SensorFactory.SensorBase base = SensorFactory.create(type, context);
        // When SensorFactory.create returns null, the icon and type text are cleared so a reused
        // row does not keep another sensor's values.
        if (base != null) {
            iconView.setImageResource(base.defaultIcon);
            typeView.setText(base.title);
        } else {
            iconView.setImageDrawable(null);
            typeView.setText("");
        }
        nameView.setText(ToastUtil.bytesToString(sensor.getSzDevName()));
        // A battery value of 75 reads "75%". The signal is shown as a bare number.
        batteryView.setText(sensor.getBattery() + "%");
        signalView.setText(String.valueOf(sensor.getSignal()));

        // The old listener is removed before setChecked. Otherwise, setting the state of a reused
        // switch would fire the previous row's listener and report onStatusUpdated for a sensor
        // nobody touched.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(sensor.getSensorSwitch() == 1);
        // Attached after the state is set, so it fires only for later changes. It passes type and
        // did but not isChecked.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (statusListener != null) {
                    statusListener.onStatusUpdated(type, did);
                }
            }
        });
        // The whole row is clickable. The switch and the delete image handle their own taps, so
        // this fires only for taps on the rest of the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    statusListener.onStatusChanged(type, did);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    statusListener.onMessage(did);
                }
            }
        });
        return convertView;
    }
}
