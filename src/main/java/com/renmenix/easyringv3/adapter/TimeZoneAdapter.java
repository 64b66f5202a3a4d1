/*
 * Lists time-zone maps in a plain list, reusing the sound-picker row layout: the label goes in its
 * text view and its icon marks the chosen zone. The adapter keeps the caller's list reference, so
 * changes to that list appear once the caller calls notifyDataSetChanged.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.List;
import java.util.Map;

/**
 * Time-zone rows of TimeZoomSettingActivity: "timezoom" is the label, "select" "1" marks the
 * current zone.
 */
public class TimeZoneAdapter extends BaseAdapter {
    private List<Map<String, String>> zones;
    private LayoutInflater inflater;

    public TimeZoneAdapter(Context context, List<Map<String, String>> zones) {
        this.zones = zones;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return zones.size();
    }

    @Override
    public Object getItem(int position) {
        return zones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent, so the layout parameters on the XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.select_sound_item, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_sound);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.iv_sound);
        Map<String, String> zone = zones.get(position);
        nameView.setText(zone.get("timezoom"));
        // Any value other than the exact string "1", including a missing key, hides the mark;
        // INVISIBLE keeps the icon's space so the labels stay aligned.
        checkView.setVisibility("1".equals(zone.get("select")) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
