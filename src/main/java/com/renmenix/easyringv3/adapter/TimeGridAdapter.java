/*
 * Feeds a grid of half-hour schedule slots, where cell n covers the 30 minutes starting n × 30
 * minutes after midnight. setData swaps in a new slot array and redraws. getView turns each byte
 * into a time label and an on/off state.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;

/**
 * The 48 half-hour slots of one day in the recording schedule. Each cell shows the slot's start
 * time; its tv_time view carries the slot byte (0 or 1) as an Integer tag and a left drawable that
 * shows whether the slot is set.
 */
public class TimeGridAdapter extends BaseAdapter {
	private Context context;
	private byte[] slots;

	public TimeGridAdapter(Context context, byte[] slots) {
		this.context = context;
		this.slots = slots;
	}

	/** Shows these 48 slot bytes. */
	public void setData(byte[] slots) {
		this.slots = slots;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array shows an empty grid instead of failing.
		return slots == null ? 0 : slots.length;
	}

	@Override
	public Object getItem(int position) {
		return slots[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_time_grid, parent, false);
		}
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
		// Position 19 gives 570 minutes, shown as "09:30"; the last of 48 slots, 47, gives
		// "23:30".
		int minutes = position * 30;
		timeView.setText(String.format("%02d:%02d", minutes / 60, minutes % 60));
		// Any non-zero byte counts as set, so the tag is always exactly 0 or 1 for whoever reads
		// it back.
		int value = slots[position] == 0 ? 0 : 1;
		timeView.setTag(value);
		CommUtil.setDrawableLeft(context, timeView, value == 1
				? R.mipmap.recode_setting_week_time_select : R.mipmap.recode_setting_week_time_no_select);
		return convertView;
	}
}
