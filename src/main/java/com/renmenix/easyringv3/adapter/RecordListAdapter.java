/*
 * Lists device events from SAvEvent2 records, one row each, showing the time, source device, event
 * type, and controls that depend on the record's download status. Row actions go to a
 * RecordActionListener by list position: download, cancel, play, delete, and a row tap that also
 * passes the event time. showActions adds a notice to the first row. Each bind reads the caller's
 * records afresh, so progress appears after callers update those fields and call
 * notifyDataSetChanged.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ToastUtil;
import com.tutk.IOTC.AVIOCTRLDEFs.SAvEvent2;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;

import java.util.ArrayList;

public class RecordListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SAvEvent2> events;
	private LayoutInflater inflater;
	private String deviceName;
	/**
	 * When true, only position 0 shows the notice and push line, in place of the plain divider.
	 */
	private boolean showActions = false;
	private RecordActionListener listener;
	
	
	public void setShowActions(boolean showActions) {
		this.showActions = showActions;
	}

	public RecordListAdapter ( Context context
			                  , ArrayList<SAvEvent2> events
			                  , String deviceName) {
		this.context = context;
		this.events = events;
		this.deviceName = deviceName;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setListener(RecordActionListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int i) {
		return events.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		RecordViewHolder holder = null;
		// Looks up views only for a new row; recycled rows bring their holder in the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_recode_list1, null);
			holder = new RecordViewHolder();
			holder.timeText    = view.findViewById(R.id.tv_recode_time);
			holder.typeText    = view.findViewById(R.id.tv_type);
			holder.typeIcon    = view.findViewById(R.id.ibtn_image_type);
			holder.stateButton = view.findViewById(R.id.recode_state);
			holder.recordDeleteButton    = view.findViewById(R.id.recode_delete);
			holder.progressBar = view.findViewById(R.id.progressbar1);
			holder.processLayout = view.findViewById(R.id.rl_process);
			holder.processText   = view.findViewById(R.id.tv_process);
			holder.fromText      = view.findViewById(R.id.tv_from);
			holder.notifyText	 = view.findViewById(R.id.tv_notify);
			holder.pushLineText	 = view.findViewById(R.id.tv_pushline);
			holder.lineText	 = view.findViewById(R.id.tv_line);
			view.setTag(holder);
		} else {
			holder = (RecordViewHolder) view.getTag();
		}
		
		SAvEvent2 ee = events.get(position);
		// utctime is parsed by STimeDay, and the same STimeDay is reused below for the row-tap
		// callback.
		byte[] utctime = ee.utctime;
		byte type      = ee.event;
		final STimeDay stellTime = new STimeDay(utctime);
		holder.timeText.setText(DateUtil.formatGmtDateTime(stellTime.getTimeInMillis(), false));
		holder.fromText.setText(context.getString(R.string.event_from) + " " + ee.devname);

		// Both branches set all three views, so a recycled first row doesn't keep the notice when
		// it moves down.
		if(showActions && position == 0){
			holder.notifyText.setVisibility(View.VISIBLE);
			holder.pushLineText.setVisibility(View.VISIBLE);
			holder.lineText.setVisibility(View.GONE);
		}
		else{
			holder.notifyText.setVisibility(View.GONE);
			holder.pushLineText.setVisibility(View.GONE);
			holder.lineText.setVisibility(View.VISIBLE);
		}

		// Types 0 to 4 each pick a label and an icon. Any other value leaves whatever a recycled
		// row showed last.
		if (type == 0) {
			holder.typeText.setText(context.getString(R.string.event_calling));
			holder.typeIcon.setImageResource(R.mipmap.event_calling);
		} else if (type == 1) {
			holder.typeText.setText(context.getString(R.string.event_pir_alarm));
			holder.typeIcon.setImageResource(R.mipmap.event_motion);
		} else if (type == 2) {
			holder.typeText.setText(context.getString(R.string.event_message));
			holder.typeIcon.setImageResource(R.mipmap.event_message);
		} else if (type == 3){
			holder.typeText.setText(context.getString(R.string.event_unlock));
			holder.typeIcon.setImageResource(R.mipmap.event_unlock);
		} else if (type == 4){
			holder.typeText.setText(context.getString(R.string.event_unload_alarm));
			holder.typeIcon.setImageResource(R.mipmap.event_unload);
		}

		// Status 1 shows the state button, but cases 1 and 4 below set its visibility again; only
		// the default case keeps this choice.
		if (ee.status != 1) {
			holder.stateButton.setVisibility(View.GONE);
		} else {
			holder.stateButton.setVisibility(View.VISIBLE);
		}
			
		// Status 1 shows a progress bar that cancels on tap, 4 shows play and delete, and every
		// other value shows the download button.
		switch(ee.download_status) {
			case 1:
				holder.recordDeleteButton.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.GONE);
				holder.processLayout.setVisibility(View.VISIBLE);
				// The bar's maximum is the total size, so the downloaded size can be passed to
				// setProgress directly; a total of 0 shows 0%.
				holder.progressBar.setMax(ee.event_file_all_size);
				holder.progressBar.setProgress(0);
				double process;
				if(ee.event_file_all_size == 0) {
					holder.processText.setText("0%");
				}
				else {
					// Truncates the percentage by cutting the decimal string at the point: 512 of
					// 2048 gives 25.0 and shows 25%, and 1 of 3 gives 33.33… and shows 33%.
					process = ee.event_file_download_size / (double) ee.event_file_all_size * 100.0;
					String processStr = String.valueOf(process);
					processStr = processStr.substring(0, processStr.indexOf("."));
					holder.processText.setText(processStr +"%");
					holder.progressBar.setProgress(ee.event_file_download_size);
				}
				if(listener != null)
					holder.processLayout.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							listener.onCancelDownload(position);
						}				
					});
			break;
			case 4:
				// Fills the bar and shows delete and play; onPlay gets the literal string recode
				// as its second argument.
				holder.progressBar.setProgress(ee.event_file_all_size);
				holder.recordDeleteButton.setVisibility(View.VISIBLE);
				holder.processLayout.setVisibility(View.GONE);
				holder.stateButton.setVisibility(View.VISIBLE);
				holder.stateButton.setImageResource(R.mipmap.recode_list_play_no_select_bg);
				if(listener != null) {
					holder.stateButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							listener.onPlay(position,"recode");
						}
					});
				}
			break;
			default:
				holder.recordDeleteButton.setVisibility(View.GONE);
				holder.stateButton.setImageResource(R.mipmap.recode_list_download_bg);
				holder.processLayout.setVisibility(View.GONE);
				if(listener != null) {
					holder.stateButton.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							listener.onDownload(position);
						}				
					});
				}
			break;
		}
		
		// Without a listener, no delete or row-tap handler is attached and each bind shows a toast
		// instead.
		if (listener != null) {
			holder.recordDeleteButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					listener.onDelete(position);
				}				
			});
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the event time, encoded back into bytes by STimeDay, together with
					// the position.
					listener.onItemClick2(stellTime.toByteArray(), position);
				}
			});
		} else {
			ToastUtil.show(context, "iPlayRecodeListener is null");
		}
		
		return view;
	}

	private class RecordViewHolder {
		TextView timeText;
		TextView typeText;
		ImageView typeIcon;
		ImageButton recordDeleteButton;
		ImageButton stateButton;
		ProgressBar progressBar;
		RelativeLayout processLayout;
		TextView processText;
		private TextView fromText;
		private TextView notifyText;
		private TextView pushLineText;
		private TextView lineText;

	}
	
	/**
	 * Every callback identifies the record by adapter position, which is its index in the events
	 * list.
	 */
	public interface RecordActionListener {
		public void onItemClick2(byte[] utcTime, int position);
		public void onDelete(int position);
		public void onDownload(int position);
		public void onCancelDownload(int position);
		public void onPlay(int position, String strFilePath);
	}
}
