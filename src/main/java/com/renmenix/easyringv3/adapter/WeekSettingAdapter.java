/*
 * Shows a list of maps as rows. Each map's "val" is the row text and its "flg" picks one of three
 * left-hand icons. selectedPosition marks one row with a highlighted background. It is a public
 * field, and a change shows only when getView runs again for the affected rows.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.List;
import java.util.Map;

public class WeekSettingAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String,String>> weeks;
	public int selectedPosition = 0;
	
	public WeekSettingAdapter(Context context, List<Map<String, String>> weeks) {
		this.context = context;
		this.weeks = weeks;
	}
	
	/**
	 * 设置TextView的drawableLeft
	 *
	 */
	public void setTextDrawable(TextView view,int flag ) {
		// Loads the drawable by resource id and puts it on the view's left side, clearing the
		// other three compound drawables.
		Resources res = context.getResources();
		Drawable drawable = res.getDrawable(flag);
		// 注意，必须设置Bounds ,否则无法显示
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		view.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public int getCount() {
		return weeks.size();
	}

	@Override
	public Object getItem(int position) {
		return weeks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WeekViewHolder holder = null;
		if (convertView == null) {
			holder = new WeekViewHolder();
			convertView = View.inflate(context, R.layout.recode_setting_week_item,
					null);
			
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_recode_set_item);
			holder.weekView = (TextView)convertView.findViewById(R.id.tv_week);
			
			convertView.setTag(holder);
		} else {
			holder = (WeekViewHolder) convertView.getTag();
		}
		
		//显示数据
		Map<String,String> map = weeks.get(position);
		// "flg" must parse as an integer. Values other than 0, 1 and 2 leave the icon from the
		// row's previous use.
		int flag = Integer.parseInt(map.get("flg"));
		if(flag == 0){
			setTextDrawable(holder.weekView, R.mipmap.recode_setting_week_time_no_select1);
		}else if(flag == 1){
			setTextDrawable(holder.weekView, R.mipmap.recode_setting_week_time_part_select1);	
		}else if(flag == 2){
			setTextDrawable(holder.weekView, R.mipmap.recode_setting_week_time_select1);
		}
		
		// The selected row has one background at position 0 and another at any other position.
		// Every unselected row uses a single shared background.
		if(selectedPosition == position){
			if(position == 0){
				holder.itemLayout.setBackgroundResource(R.mipmap.sensor_setting_chazuo_item_bg);
			}else{
				holder.itemLayout.setBackgroundResource(R.mipmap.sensor_setting_cam_select_bg);
			}
		}else{
			holder.itemLayout.setBackgroundResource(R.mipmap.sensor_setting_cam_no_select_bg);
		}
		holder.weekView.setText(map.get("val"));
		
		return convertView;
	}

	class WeekViewHolder {
		TextView weekView;
		RelativeLayout itemLayout;
	}

}
