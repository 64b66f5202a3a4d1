/*
 * Lists weekday entries as rows with a localized day name and a checkbox; each entry is a map
 * holding a "day" index and a "check" value. Taps are forwarded with the entry and its position to
 * the abstract onItemClick. The adapter never edits the maps, so a toggle shows only after the
 * subclass changes the map and notifies the adapter.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.List;
import java.util.Map;

public abstract class DayScheduleAdapter extends BaseAdapter {

    public Context context;
    private List<Map<String, Integer>> dayItems;
    private String[] dayNames;

    public DayScheduleAdapter(Context context, List<Map<String, Integer>> dayItems) {
        this.context = context;
        this.dayItems = dayItems;

        // Indexed by the map's "day" value, 0 through 6 in this order, starting at the mon
        // resource. A value outside that range throws ArrayIndexOutOfBoundsException.
        this.dayNames = new String[]{
                context.getString(R.string.mon),
                context.getString(R.string.tru),
                context.getString(R.string.wen),
                context.getString(R.string.thr),
                context.getString(R.string.fir),
                context.getString(R.string.sat),
                context.getString(R.string.sun)
        };
    }

    public abstract void onItemClick(Map<String, Integer> day, int position);

    @Override
    public int getCount() {
        return this.dayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.dayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new DayViewHolder();
            // Inflates only for a new row and stores the holder in the tag, so recycled rows skip
            // the lookups.
            convertView = View.inflate(this.context, R.layout.item_add_dingshi, null);

            viewHolder.dayText = (TextView) convertView.findViewById(R.id.tv_name_add_dingshi);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_all);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DayViewHolder) convertView.getTag();
        }

        final Map<String, Integer> day = this.dayItems.get(position);
        final int index = position;

        // Both keys must be present, because unboxing a missing Integer throws. Day 2, for
        // example, shows the third name, R.string.wen.
        viewHolder.dayText.setText(this.dayNames[day.get("day")]);

        // Every check value except 0x30 shows the box checked; only 0x30 leaves it clear.
        int checkValue = day.get("check");
        viewHolder.checkBox.setChecked(checkValue != 0x30);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(day, index);
            }
        });

        return convertView;
    }

    class DayViewHolder {
        TextView dayText;
        CheckBox checkBox;
    }
}
