/*
 * Displays the camera channels a sensor can be linked to as a single-choice list with a radio icon
 * per row. The sensor is looked up by device id once, at construction. Until setSelectedIndex
 * picks a row, the checked row is the one whose channel matches the sensor's linked camera.
 * Binding that row records its position in selectedPosition for callers to read.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.SensorListActivity;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.CameraItem;

import java.util.List;

public class SensorCamAdapter extends BaseAdapter {
	
	private Context context ;
	private List<CameraItem> channels ;
	private SensorBaseBean sensor ;
	
	/**
	 * -1 means the user has not picked a row; any other value is a row position that overrides the
	 * sensor's saved link.
	 */
	private int selectedIndex = -1 ;
	/**
	 * Written only when the linked row is bound while selectedIndex is -1, so it stays -1 until
	 * that row has been shown.
	 */
	public int selectedPosition = -1;
	
	class SensorCamViewHolder{
		TextView nameText ;
		RelativeLayout camParent ;
	}
	
	public SensorCamAdapter (Context context,List<CameraItem> datas,String did){
		this.context = context ;
		channels = datas ;
		sensor = SensorListActivity.findSensorByDid(did);
	}
	
	public void setSelectedIndex(int index){
		this.selectedIndex = index;
	}
	/**
	 * 设置单选图片
	 */
	public void setLeftDrawable(TextView textView,int resId){
		Drawable leftDrawable = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws with the drawable's own bounds, which start empty, so they
		// are set to its minimum size first or the icon does not show.
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
		textView.setCompoundDrawables(leftDrawable, null, null, null);
	}
	
	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SensorCamViewHolder viewHolder = null ;
		
		if(convertView == null){
			viewHolder = new SensorCamViewHolder() ;
			convertView = View.inflate(context, R.layout.sensor_setting_item, null);
			viewHolder.camParent = (RelativeLayout)convertView.findViewById(R.id.sensor_setting_cam_parent);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_link_cam_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SensorCamViewHolder) convertView.getTag() ;
		}
		
		CameraItem scam = channels.get(position);
		
		Log.i("Sensor11", "scam.channel ="+scam.channel);
		
		// Without a sensor the row is returned unbound, keeping whatever the recycled view showed.
		if(this.sensor == null){
			return convertView;
		}
		
		if(selectedIndex == -1){
			//未手动选择时按传感器联动的摄像头显示选中项
			int camIndex = sensor.getLinkCamera();
			// getLinkCamera is one greater than the channel: a linked camera of 3 checks the row
			// whose channel is 2.
			if (scam.channel == camIndex-1) {
				// The first row uses a background without the top line.
				if(position == 0){
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_no_top_line_bg);
				}else{
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_bg);
				}
				
				setLeftDrawable(viewHolder.nameText,R.mipmap.sensor_set_item_radio_select_bg);
				selectedPosition = position ;
			}else{
				if(position == 0){
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_no_top_line_bg);
				}else{
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_bg);
				}
				setLeftDrawable(viewHolder.nameText,R.mipmap.sensor_set_item_radio_no_select_bg);
				viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_no_select_bg);
			}
		}else{
			if(position == selectedIndex){
				if(position == 0){
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_no_top_line_bg);
				}else{
					viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_select_bg);
				}
				setLeftDrawable(viewHolder.nameText,R.mipmap.sensor_set_item_radio_select_bg);
			}else{
				setLeftDrawable(viewHolder.nameText,R.mipmap.sensor_set_item_radio_no_select_bg);
				viewHolder.camParent.setBackgroundResource(R.mipmap.sensor_setting_cam_no_select_bg);
			}	
		}
		
		viewHolder.nameText.setText(ToastUtil.formatName(scam.name));
		
		return convertView;
	}

}
