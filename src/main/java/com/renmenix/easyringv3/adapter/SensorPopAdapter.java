/*
 * Backs a popup list of sensor types, showing each SensorFactory.SensorBase entry's title and
 * default icon in a recycled row. The sensor's type is stored as the name view's tag, so code
 * holding that view can read which type a row shows.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.SensorFactory;

import java.util.List;

public class SensorPopAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SensorFactory.SensorBase> sensors;
    private Context context;

    public SensorPopAdapter(Context context, List<SensorFactory.SensorBase> sensors) {
        this.sensors = sensors;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final class SensorViewHolder {
        public TextView nameText;
        public ImageView iconView;
        LinearLayout iconLayout;
    }

    @Override
    public int getCount() {
        return this.sensors.size();
    }

    @Override
    public Object getItem(int position) {
        return this.sensors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SensorViewHolder viewHolder;
        if (convertView == null) {
            // Inflates once per new row and caches the looked-up views in the tag; later calls
            // reuse them.
            convertView = inflater.inflate(R.layout.add_sensor_pop_item, null);
            viewHolder = new SensorViewHolder();

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_sensor_name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.iconLayout = (LinearLayout) convertView.findViewById(R.id.ll_name_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SensorViewHolder) convertView.getTag();
        }

        // A null entry is skipped, so a recycled row keeps the text, tag and icon of whatever
        // sensor it showed before.
        SensorFactory.SensorBase sensor = this.sensors.get(position);
        if (sensor != null) {
            viewHolder.nameText.setText(sensor.title);
            viewHolder.nameText.setTag(sensor.type);
            viewHolder.iconView.setImageResource(sensor.defaultIcon);
        }

        return convertView;
    }
}
