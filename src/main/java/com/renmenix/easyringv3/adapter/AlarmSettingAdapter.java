/*
 * Renders TimingEntry timers as rows showing a start time, the selected weekdays or a one-off
 * date, an on/off button pair and an enable switch. getView redraws each row from the entry's
 * switchState, enable, weekDays and time fields. It then attaches handlers that pass that same
 * entry to the ItemActionListener given to setListener. The adapter never writes to the entries,
 * so the listener's owner decides what changes.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ToastUtil.TimingEntry;
import com.renmenix.easyringv3.callback.ItemActionListener;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmSettingAdapter extends BaseAdapter {
	private List<TimingEntry> items;
	private Context context;
	/**
	 * Localized day names in Monday-to-Sunday order; formatWeekDays matches token i of the week
	 * data to weekNames[i].
	 */
	private String[] weekNames ;
	 //条目点击回调接口
    private ItemActionListener listener ;
  
    class AlarmSettingViewHolder{
    	TextView timeText ;
    	TextView weekText ;
    	SwitchButton switchButton ;
    	TextView onButton ;
    	TextView offButton ;
    }
	 public AlarmSettingAdapter (Context context,List<TimingEntry> datas) {
		items = datas ;
	    this.context = context ;
	    //获取星期名字的字符串数组
	    weekNames = new String[]{context.getString(R.string.mon),
	    		context.getString(R.string.tru),
	    		context.getString(R.string.wen),
	    		context.getString(R.string.thr),
	    		context.getString(R.string.fir),
	    		context.getString(R.string.sat),
	    		context.getString(R.string.sun)
	    };
	}
	 
	 /**
	  * 格式化星期字符串，全部选中时返回“每天”
	  */
	public String formatWeekDays(byte[] week){
		StringBuffer tmp = new StringBuffer();
		// Tokens are matched to weekNames by position, so the csv form of week must have at most
		// seven entries or weekNames[i] throws.
		String[] weekDays = ByteUtils.bytesToCsv(week).split(",");
		boolean everyDay = true;
		for(int i = 0;i<weekDays.length;i++){
			// A token of "1" or "49" counts as a selected day; for tokens 1,0,1,0,0,0,0 the result
			// is weekNames[0] and weekNames[2], each followed by a space.
			if(weekDays[i].equals("1")||weekDays[i].equals("49")){ 
				tmp.append(weekNames[i]+" " );
			}else{
				everyDay = false;
			}
		}
		
		// everyDay stays true only when every token matched, so a fully selected week collapses to
		// the every_day string; a week with no match returns an empty string, which getView treats
		// as a one-off timer.
		if(everyDay){
			return context.getString(R.string.every_day);
		}
		
		return tmp.toString() ;
	}
	
    /**
     * 设置条目点击监听器
     */
    public void setListener(ItemActionListener li){
    	// Must be set before the user touches any row, because every handler in getView calls the
    	// listener without a null check.
    	listener = li;
    }
   
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 AlarmSettingViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new AlarmSettingViewHolder() ;
			convertView = View.inflate(context, R.layout.item_chazuo_setting, null);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.weekText = (TextView) convertView.findViewById(R.id.tv_week);
			viewHolder.switchButton = (SwitchButton)convertView.findViewById(R.id.st_vilibale);
			viewHolder.onButton = (TextView) convertView.findViewById(R.id.itbn_status_on);
			viewHolder.offButton = (TextView) convertView.findViewById(R.id.itbn_status_off);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (AlarmSettingViewHolder)convertView.getTag();
		}
		
		final AlarmSettingViewHolder vh = viewHolder ;
		 final TimingEntry mEntry = items.get(position);
		 
		 // switchState 0 highlights the off button and 1 highlights the on button; any other value
		 // leaves the colors the recycled row last had.
		 int type = mEntry.switchState ;
		 if(type == 0){
			 vh.onButton.setBackgroundResource(R.mipmap.chatou_left_off);
			 vh.offButton.setBackgroundResource(R.mipmap.chatou_right_on);
			 vh.onButton.setTextColor(context.getResources().getColor(R.color.color_gray_6a));
			 vh.offButton.setTextColor(context.getResources().getColor(R.color.white));
		 }else if(type == 1){
			 vh.onButton.setBackgroundResource(R.mipmap.chatou_left_on);
			 vh.offButton.setBackgroundResource(R.mipmap.chatou_right_off);
			 vh.onButton.setTextColor(context.getResources().getColor(R.color.white));
			 vh.offButton.setTextColor(context.getResources().getColor(R.color.color_gray_6a));
		 }

		 
		 // The old listener is removed first because setChecked fires OnCheckedChangeListener.
		 // Without this, binding a recycled row would report the previous entry through
		 // setItemEnabled, and only user toggles reach the listener attached below.
		 vh.switchButton.setOnCheckedChangeListener(null);
		 // enable is compared against the characters '0' and '1', not the numbers; other values
		 // keep the switch state from the row's previous binding.
		 if(mEntry.enable == '0'){
			vh.switchButton.setChecked(false);
		 }else if(mEntry.enable == '1'){
			 vh.switchButton.setChecked(true);
		 }
		
		 String weekTime = this.formatWeekDays(mEntry.weekDays);
		 
		 if(!"".equals(weekTime.trim())){
			// Repeating timers hold seconds from midnight: 27000 gives 27000/3600 = 7 hours and
			// 27000%3600/60 = 30 minutes, shown as 07:30.
			int hourse = mEntry.time / 3600;
			int mins = mEntry.time % 3600 / 60;
			String strH = "";
			String strM = "";
			
			if(hourse < 10){
				strH = "0"+hourse ;
			}else{
				strH = ""+hourse;
			}
			
			if(mins < 10){
				strM = "0"+mins ;
			}else{
				strM = ""+mins;
			}
			
			vh.timeText.setText(strH + ":" + strM );
			vh.weekText.setText(weekTime);
		 }else{
			 // One-off timers hold seconds since the epoch; multiplying by 1000L promotes to long
			 // so large values do not overflow int, and hour and minute come out in the device's
			 // default time zone.
			 Calendar c = Calendar.getInstance();
			 c.setTimeInMillis(mEntry.time*1000L);
			 int hour = c.get(Calendar.HOUR_OF_DAY);
			 int min = c.get(Calendar.MINUTE);
			 String strH = "";
			 String strM = "";
			 if(hour < 10){
				 strH = "0"+hour;
			 }else{
				strH = ""+hour;
			 }
			 
			 if(min < 10){
				strM = "0"+min ;
			 }else{
				 strM = ""+min ;
			 }
		
			
			 vh.timeText.setText(strH+":"+strM);
			 vh.weekText.setText(DateUtil.formatDate(new Date(mEntry.time*1000L)));
		 }
		 
		 // The button colors switch here at once, before any data refresh, then the listener gets
		 // the entry with true; the off button below mirrors this with false.
		 vh.onButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vh.onButton.setBackgroundResource(R.mipmap.chatou_left_on);
				vh.offButton.setBackgroundResource(R.mipmap.chatou_right_off);
				vh.onButton.setTextColor(context.getResources().getColor(R.color.white));
				vh.offButton.setTextColor(context.getResources().getColor(R.color.color_gray_6a));
				listener.setItemChecked(mEntry, true);
			}
		});
		 
		 vh.offButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						vh.onButton.setBackgroundResource(R.mipmap.chatou_left_off);
						vh.offButton.setBackgroundResource(R.mipmap.chatou_right_on);
						vh.onButton.setTextColor(context.getResources().getColor(R.color.color_gray_6a));
				        vh.offButton.setTextColor(context.getResources().getColor(R.color.white));
				        listener.setItemChecked(mEntry, false);
					}
		  });
		 
		 vh.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				listener.setItemEnabled(mEntry, isChecked);
			}
		});
		 
		 //长按监听器
		 convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the tap handler below does not also
				// fire for the same gesture.
				listener.onItemAdded(mEntry);
				return true;
			}
		});
		 
		 // A plain tap on the row hands the entry to onItemRemoved.
		 convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onItemRemoved(mEntry);
				}
		 });
		
		return convertView;
	}

}
