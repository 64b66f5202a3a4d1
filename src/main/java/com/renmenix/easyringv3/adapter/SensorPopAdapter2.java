/*
 * Backs a popup list of names in one of two modes chosen by the constructor: a list of SensorBase
 * items or a list of "name,tag" strings. Each row's TextView gets the display name as text and a
 * tag value that click handlers can read back.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.SensorFactory.SensorBase;

import java.util.List;

public class SensorPopAdapter2 extends BaseAdapter {
	private List<SensorBase> sensorList;
	private Context context;
	private LayoutInflater inflater;
	private List<String> stringList;
	/**
	 * -1为未设置 0为使用传感器列表 其它值为使用"名称,标签"字符串列表
	 */
	private int mode = -1;

	public SensorPopAdapter2(Context context, List<SensorBase> sensorList) {
		this.sensorList = sensorList;
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This constructor always selects the sensor-list mode.
		mode = 0;
	}

	public SensorPopAdapter2(Context mContext, List<String> listName ,int mode) {
		this.stringList = listName;
		this.context = mContext;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// mode must be nonzero here, since mode 0 reads sensorList, which this constructor leaves
		// unset.
		this.mode = mode;
	}

	public final class SensorPopViewHolder {
		public TextView tvName;

	}

	public int getCount() {
		return mode == 0 ? this.sensorList.size() : this.stringList.size() ;
	}

	public Object getItem(int position) {
		return mode == 0 ? this.sensorList.get(position) : this.stringList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SensorPopViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sensor_pop_item, null);

			holder = new SensorPopViewHolder();

			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_sensor_name);

			convertView.setTag(holder);
		} else {
			holder = (SensorPopViewHolder) convertView.getTag();
		}

		if (mode == 0) {
			SensorBase base = sensorList.get(position);
			if (base != null) {
				holder.tvName.setText(base.title);
				// In sensor mode the tag is the Integer sensor type, while string mode stores a
				// String, so readers must handle both; a null entry leaves the row's old text.
				holder.tvName.setTag(Integer.valueOf(base.type));
			}
		} else {
			// Each string needs a comma: "Door,5" shows "Door" with tag "5", while a string
			// without a comma has no msg[1] and throws.
			String[] msg = stringList.get(position).split(",");
			holder.tvName.setText(msg[0]);
			holder.tvName.setTag(msg[1]);
		}

		return convertView;
	}
}
