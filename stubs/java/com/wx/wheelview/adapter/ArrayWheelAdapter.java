// Stand-in for the wheel picker library com.wx.wheelview (not served): adapter showing each item's
// text as one row of a WheelView, the selected row in the wheel's selected style.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items = new ArrayList<>();
    private WheelView<T> wheel;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    /** Called by the wheel this adapter is set on. */
    public void attach(WheelView<T> wheel, List<T> data) {
        this.wheel = wheel;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(WheelView.ROW_HEIGHT_DP * density)));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        T item = items.get(position);
        tv.setText(item == null ? "" : item.toString());
        WheelView.WheelViewStyle style = wheel != null ? wheel.getStyle() : new WheelView.WheelViewStyle();
        boolean selected = wheel != null && wheel.getSelection() == position;
        tv.setTextColor(selected ? style.selectedTextColor : style.textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? style.selectedTextSize : style.textSize);
        return tv;
    }
}
