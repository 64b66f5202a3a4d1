/*
 * Lists access point entries in a ListView, one row per SWifiAp. getView reuses rows through a
 * holder kept in the row's tag and sets the SSID text plus three icons, each driven by one byte
 * field. status controls the state icon, enctype the lock icon, and signal chooses one of four
 * strength icons.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.ToastUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private Context context;
    private List<AVIOCTRLDEFs.SWifiAp> wifiAps;

    public WifiListAdapter(Context context2, List<AVIOCTRLDEFs.SWifiAp> wifiAps2) {
        this.context = context2;
        this.wifiAps = wifiAps2;
    }

    @Override 
    public int getCount() {
        return this.wifiAps.size();
    }

    @Override 
    public Object getItem(int position) {
        return this.wifiAps.get(position);
    }

    @Override 
    public long getItemId(int position) {
        return (long) position;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        WifiViewHolder holder;
        if (convertView == null) {
            WifiViewHolder holder2 = new WifiViewHolder();
            row = View.inflate(this.context, R.layout.wifi_list_item, null);
            holder2.nameView = (TextView) row.findViewById(R.id.tv_wifi_name);
            holder2.signalView = (ImageView) row.findViewById(R.id.iv_wifi_signle);
            holder2.lockView = (ImageView) row.findViewById(R.id.iv_wifi_lock);
            holder2.stateView = (ImageView) row.findViewById(R.id.iv_wifi_state);
            row.setTag(holder2);
            holder = holder2;
        } else {
            row = convertView;
            holder = (WifiViewHolder) row.getTag();
        }
        AVIOCTRLDEFs.SWifiAp wifiAp = this.wifiAps.get(position);
        byte wifiEncType = wifiAp.enctype;
        byte wifiSignal = wifiAp.signal;
        byte wifiStatus = wifiAp.status;
        // The SSID arrives as bytes and is converted to text with ToastUtil.bytesToString.
        String wifiSsid = ToastUtil.bytesToString(wifiAp.ssid);
        holder.nameView.setText(wifiSsid);
        // Status values 1 and 3 show the state icon; any other value hides it but keeps its space.
        // Both branches set visibility because a recycled row may carry the previous row's state.
        if (wifiStatus == 1 || wifiStatus == 3) {
            holder.stateView.setVisibility(View.VISIBLE);
        } else {
            holder.stateView.setVisibility(View.INVISIBLE);
        }
        // Encryption types below 2 hide the lock; 2 and above show it.
        if (wifiEncType < 2) {
            holder.lockView.setVisibility(View.INVISIBLE);
        } else {
            holder.lockView.setVisibility(View.VISIBLE);
        }
        // Signal maps to four icons: 0 gives level 0, 1 to 33 gives level 1, 34 to 66 gives level
        // 2, and 67 and up gives level 3. For example, 50 picks wifi_signle_2.
        if (wifiSignal == 0) {
            holder.signalView.setImageResource(R.mipmap.wifi_signle_0);
        } else if (wifiSignal > 0 && wifiSignal < 34) {
            holder.signalView.setImageResource(R.mipmap.wifi_signle_1);
        } else if (wifiSignal >= 34 && wifiSignal < 67) {
            holder.signalView.setImageResource(R.mipmap.wifi_signle_2);
        } else if (wifiSignal >= 67) {
            holder.signalView.setImageResource(R.mipmap.wifi_signle_3);
        }
        return row;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    static class WifiViewHolder {
        TextView nameView;
        ImageView lockView,signalView,stateView;

        WifiViewHolder() {
        }
    }
}
