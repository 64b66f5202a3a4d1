/*
 * Renders a ListView of recordings, each row backed by a map holding a RecordFile under
 * "sRecordFile", an Integer state under "statue", an "index" value and size entries. A row shows
 * alarm or plan type and the start time of day. Its status controls are chosen from statue
 * together with the static RecodeListFragment.selectedIndex, which marks the one row that can show
 * download-progress controls. Taps on the row, the status button, the progress bar and delete go
 * to a RecodeActionListener by position, and play and delete also pass the map's index.
 * updateRecord replaces one map so a single row's state can be pushed in and redrawn.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.RecordFile;
import com.renmenix.easyringv3.notify.RecodeListFragment;

import java.util.List;
import java.util.Map;

public class RecodeListAdapter extends BaseAdapter {
	private Context context; // 运行上下文
	private List<Map<String, Object>> records; // 列表数据源
	private LayoutInflater inflater;
	private RecodeActionListener listener;
	public RecodeListAdapter(Context ctx, List<Map<String, Object>> data) {
		this.context = ctx;
		this.records = data;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the map at index in the shared list and redraws. The index must already exist in
	 * the list.
	 */
	public void updateRecord(int index, Map<String, Object> map) {
		records.set(index, map);
		notifyDataSetChanged();
	}
	
	public void setRecords(List<Map<String, Object>> records) {
		this.records = records;
		notifyDataSetChanged();
	}
	
	public void setRecodeListener(RecodeActionListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return records.size();
	}

	public Object getItem(int position) {
		return records.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		RecodeViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recode_list, null);
			viewHolder = new RecodeViewHolder();
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_recode_time);
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			viewHolder.playButton = (ImageButton) convertView
					.findViewById(R.id.ibtn_recode_play);
			viewHolder.statusButton = (ImageButton) convertView
					.findViewById(R.id.recode_statue);
			viewHolder.typeIcon = (ImageButton)convertView.findViewById(R.id.ibtn_image_type);
			viewHolder.deleteButton = (ImageButton)convertView.findViewById(R.id.recode_delete);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (RecodeViewHolder) convertView.getTag();
		}

		if (records.size() > 0) {
			RecordFile recordFile = (RecordFile) records.get(position).get("sRecordFile");
			if (recordFile != null) {
				// A type of 0 is shown as an alarm recording, and any other value is shown as a
				// planned one.
				if (recordFile.type == (byte) 0x00) { // 告警录像
					viewHolder.typeText.setText(R.string.recode_alarm);
					viewHolder.typeIcon.setImageResource(R.mipmap.recode_list_alarm_bg);
				} else {
					viewHolder.typeText.setText(R.string.recode_plan);
					viewHolder.typeIcon.setImageResource(R.mipmap.recode_list_plan_bg);
				}
				
				// startTime is in seconds. A zero value shows "time error" instead of a formatted
				// time.
				long time = recordFile.startTime * 1000L;
				if (time != 0) {
					viewHolder.timeText.setText(DateUtil.formatTimeOfDay(time, false));
				} else {
					viewHolder.timeText.setText("time error");
				}
				
				// statue is unboxed, so every map that holds a RecordFile also needs an Integer
				// under "statue". States 0 to 3 are honoured only on the row at selectedIndex,
				// while 4 gets play and delete on any row.
				int statue = (Integer) records.get(position).get("statue");
				// State 0 on the selected row shows the download button and hides delete and the
				// progress bar.
				if ((statue == 0) && (RecodeListFragment.selectedIndex == position)) {
					viewHolder.deleteButton.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.statusButton.setVisibility(View.VISIBLE);
					viewHolder.statusButton
							.setImageResource(R.mipmap.recode_list_download_bg);

					viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onDownloadClick(position);
						}
					});
				} else if ((statue == 1) && (RecodeListFragment.selectedIndex == position)) {
					// State 1 only hides delete and removes the status listener. Every other view
					// keeps whatever a recycled row last set.
					viewHolder.deleteButton.setVisibility(View.GONE);
					viewHolder.statusButton.setOnClickListener(null);
				} else if ((statue == 2) && (RecodeListFragment.selectedIndex == position)) {
					viewHolder.deleteButton.setVisibility(View.GONE);
					viewHolder.statusButton.setAnimation(null);
					viewHolder.statusButton
							.setImageResource(R.mipmap.recode_list_download_bg);
					viewHolder.statusButton.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					// totalSize becomes the bar maximum that later currentSize values are measured
					// against. For example, totalSize 2048 with currentSize 512 at state 3 draws a
					// quarter-full bar.
					int totalSize = (Integer) records.get(position).get("totalSize");
					viewHolder.progressBar.setMax(totalSize);
					viewHolder.progressBar.setProgress(0);
				} else if ((statue == 3) && (RecodeListFragment.selectedIndex == position)) {
					viewHolder.deleteButton.setVisibility(View.GONE);
					viewHolder.statusButton.setAnimation(null);
					viewHolder.statusButton
							.setImageResource(R.mipmap.recode_list_download_bg);
					viewHolder.statusButton.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					int currentSize = (Integer) records.get(position).get("currentSize"); 
					viewHolder.progressBar.setProgress(currentSize);
					
					// Tapping the bar while progress shows passes the RecordFile itself together
					// with the position.
					viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onProgressClick(recordFile, position);
						}
					});
				} else if ((statue == 4) && (RecodeListFragment.selectedIndex == position)) {
					// State 4 on the selected row hides the progress bar and shows a play button
					// and delete. The next branch gives rows with state 4 the same controls.
					viewHolder.deleteButton.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.statusButton.setVisibility(View.VISIBLE);
					viewHolder.statusButton
							.setImageResource(R.drawable.btn_recode_play);
					viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								// "index" is parsed from its string form, so it can be stored as
								// any object whose toString is an integer.
								listener.onPlayClick(position, "recode", 
										Integer.parseInt(records.get(position).get("index").toString()));
							} else {
								ToastUtil.show(context, "iPlayRecodeListener is null");
							}

						}
					});
					

					
					viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onDeleteClick(position, Integer.parseInt(records.get(position).get("index").toString()));
							} else {
								ToastUtil.show(context, "iPlayRecodeListener is null");
							}
						}
					});
				} else if (statue == 4) { 
					viewHolder.deleteButton.setVisibility(View.VISIBLE);
					viewHolder.statusButton.setAnimation(null);

					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.statusButton.setVisibility(View.VISIBLE);
					viewHolder.statusButton
							.setImageResource(R.drawable.btn_recode_play);
					viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onPlayClick(position, "recode", 
										Integer.parseInt(records.get(position).get("index").toString()));
							} else {
								ToastUtil.show(context, "iPlayRecodeListener is null");
							}

						}
					});
					viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onDeleteClick(position, Integer.parseInt(records.get(position).get("index").toString()));
							} else {
								ToastUtil.show(context, "iPlayRecodeListener is null");
							}

						}
					});
				} else {

					// Fallback for every other case, including states 0 to 3 on rows other than
					// selectedIndex: only the download button shows.
					viewHolder.deleteButton.setVisibility(View.GONE);
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.statusButton.setVisibility(View.VISIBLE);
					viewHolder.statusButton
							.setImageResource(R.mipmap.recode_list_download_bg);

					viewHolder.statusButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							listener.onDownloadClick(position);
						}
					});
					

					// 清除动画
					viewHolder.statusButton.setAnimation(null);

				}

				// Row taps report the start time in milliseconds, which is 0 when startTime was 0,
				// together with the position.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (listener != null) {
							listener.onRecordClick(time, position);
						} else {
							ToastUtil.show(context, "iPlayRecodeListener is null");
						}

					}
				});
			}else{//recordFile is null
				
				// Without a RecordFile the row shows the alarm type and "unkown" time as fixed
				// text, and no listeners or state controls are set in this branch.
				viewHolder.typeText.setText(R.string.recode_alarm);
				viewHolder.typeIcon.setBackgroundResource(R.mipmap.recode_list_alarm_bg);
				viewHolder.timeText.setText("unkown");
				viewHolder.statusButton
				.setImageResource(R.mipmap.recode_list_download_bg);
			}	
		}
		return convertView;
	}

	private class RecodeViewHolder {
		TextView timeText;
		TextView typeText;
		ImageButton playButton;
		ImageButton statusButton;
		ImageButton typeIcon;
		ImageButton deleteButton;
		ProgressBar progressBar;
	}
	
	/**
	 * position addresses the adapter list, while index is the map's "index" value parsed to an
	 * int.
	 */
	public interface RecodeActionListener {
		public void onRecordClick(long time, int position);
		public void onDownloadClick(int position);
		public void onDeleteClick(int position, int index);
		public void onPlayClick(int position, String title, int index);
		public void onProgressClick(RecordFile recordFile, int position);
	}
}
