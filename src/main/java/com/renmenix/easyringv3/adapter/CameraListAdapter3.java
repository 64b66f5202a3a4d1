/*
 * Feeds an AdapterView with camera names from a list of ToastUtil.CameraItem and reuses row views
 * through a tag. Each bound name view gets the item's channel as its own tag, so a click handler
 * can read the camera id off the clicked view without going back to the position.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.List;

/**
 * Camera picker rows of the recordings screen and the hub live view: one row per camera with its
 * display name; the name view carries the camera id (channel) as a String tag.
 */
public class CameraListAdapter3 extends BaseAdapter {
	private Context context;
	private List<ToastUtil.CameraItem> cameras;
	private LayoutInflater inflater;

	public CameraListAdapter3(Context context, List<ToastUtil.CameraItem> cameras) {
		this.context = context;
		this.cameras = cameras;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cameras == null ? 0 : cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		// The row's tag holds its TextView, so a reused row skips findViewById. The TextView's own
		// tag is a separate slot and is overwritten with the channel on every bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sensor_pop_item, null);
			nameView = (TextView) convertView.findViewById(R.id.tv_sensor_name);
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		ToastUtil.CameraItem item = cameras.get(position);
		nameView.setText(ToastUtil.toDisplayName(item.name));
		nameView.setTag(String.valueOf(item.channel));
		return convertView;
	}
}
