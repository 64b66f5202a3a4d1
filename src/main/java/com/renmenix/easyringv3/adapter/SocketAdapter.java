/*
 * Lists socket sensors, each with its display name and an on/off switch that starts on when
 * SensorSwitch is 1. Rows are reused through a holder kept in the view tag. Each bind attaches a
 * new SocketSwitchListener for that row's sensor. Toggling a switch sends the sensor key, the new
 * state and the sensor type to the RangeListener, if one is set. With no listener the switch still
 * moves on screen but nothing is reported.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.callback.RangeListener;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.SensorInfo;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class SocketAdapter extends BaseAdapter {

    private List<SensorInfo> items;
    private Context context;
    private LayoutInflater inflater;
    private RangeListener listener;
    private String label;

    public SocketAdapter(Context context, List<SensorInfo> items, String label) {
        this.items = items;
        this.context = context;
        // The inflater is taken from the context's system service once and reused for every new
        // row.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.label= label;
    }

    public void setListener(RangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SocketViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent ignores the parent's layout params, so the item's root
            // size comes from the list.
            convertView = inflater.inflate(R.layout.real_live_socket_item, null);

            holder = new SocketViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_socket_name);
            holder.switchButton = (SwitchButton)convertView.findViewById(R.id.swbtn_socket);

            convertView.setTag(holder);
        }else{
            holder = (SocketViewHolder) convertView.getTag();
        }

        final SensorInfo socket = items.get(i);
        // A null entry is skipped, so a reused row keeps the name and switch state it had before.
        if(socket != null){

            holder.nameView.setText(ToastUtil.getDisplayName(socket.szDevName));
            // The old listener is removed before the switch is set from stored data, so binding
            // does not send a change for this or a previous sensor.
            holder.switchButton.setOnCheckedChangeListener(null);
            if(socket.SensorSwitch == 1){
                holder.switchButton.setChecked(true);
            }else{
                holder.switchButton.setChecked(false);
            }
            // A new listener per bind ties the switch to the sensor now shown, so a reused row
            // reports the right device.
            holder.switchButton.setOnCheckedChangeListener(new SocketSwitchListener(socket));
        }

        return convertView;
    }

    //控件
    public final class SocketViewHolder{
        public TextView nameView;
        public SwitchButton switchButton;
    }

    /**
     * Keeps the sensor captured at bind time and turns a switch change into one onRangeChanged
     * call.
     */
    class SocketSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private SensorInfo socket;

        public SocketSwitchListener(SensorInfo socket) {
            this.socket = socket;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(listener != null){
                // Sends the new checked state: checked sends 1, unchecked sends 0. The stored state
                // is not updated here.
                listener.onRangeChanged(ToastUtil.getSensorKey(socket.szDevID), isChecked ? 1 : 0, socket.getType());
            }
        }
    }
}
