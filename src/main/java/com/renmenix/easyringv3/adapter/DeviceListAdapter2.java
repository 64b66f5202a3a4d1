/*
 * Shows a ListView of devices, each given as a map with "name" and "did" entries, and draws one
 * selected row in a highlight color. getView reuses rows through a holder kept in the row's tag
 * and fills both text views from the map. It then colors the row by comparing its position with
 * the shared selected index.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.ViewFinder;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter2 extends BaseAdapter {
    public Context context;
    public List<Map<String, String>> items;
    /**
     * Static, so every instance of this adapter shares one selection; -1 matches no row, which
     * leaves all rows in the normal color.
     */
    public static int selectedPosition = -1;

    class DeviceViewHolder {
        TextView didView;
        TextView nameView;

        DeviceViewHolder() {
        }
    }

    public DeviceListAdapter2(Context context2, List<Map<String, String>> items2) {
        this.items = items2;
        this.context = context2;
    }

    /**
     * Only stores the index; rows change color when the list next redraws them, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override 
    public int getCount() {
        return this.items.size();
    }

    @Override 
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override 
    public long getItemId(int position) {
        return (long) position;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        DeviceViewHolder holder;
        if (convertView == null) {
            DeviceViewHolder holder2 = new DeviceViewHolder();
            row = View.inflate(this.context, R.layout.item_multi_view, null);
            holder2.didView = (TextView) ViewFinder.findView(row, R.id.item_did);
            holder2.nameView = (TextView) ViewFinder.findView(row, R.id.item_name);
            // The holder stays with the recycled row, so later calls skip the view lookups.
            row.setTag(holder2);
            holder = holder2;
        } else {
            row = convertView;
            holder = (DeviceViewHolder) row.getTag();
        }
        Map<String, String> item = this.items.get(position);
        // A map without this key gives null, which setText shows as empty text.
        String name = item.get("name");
        String did = item.get("did");
        holder.nameView.setText(name);
        holder.didView.setText(did);
        // Both branches set a color because a recycled row may still carry the highlight from an
        // earlier position.
        if (position == selectedPosition) {
            TextView textView = holder.nameView;
            textView.setTextColor(this.context.getResources().getColor(R.color.color_red_theme_us));
            TextView textView2 = holder.didView;
            textView2.setTextColor(this.context.getResources().getColor(R.color.color_red_theme_us));
        } else {
            TextView textView3 = holder.nameView;
            textView3.setTextColor(this.context.getResources().getColor(R.color.color_below_theme_black));
            TextView textView4 = holder.didView;
            textView4.setTextColor(this.context.getResources().getColor(R.color.color_below_theme_black));
        }
        return row;
    }
}
