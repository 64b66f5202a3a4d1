/*
 * Fills an event timeline ListView from ToastUtil.EventRecord entries, one row per record, showing
 * the time of day, a translated title and a content line. The wording of the content line depends
 * on the record's typeId, eventType and hasVideo. Socket and alarm sensors show open or closed,
 * typeId 0x0F shows guard on or off, and every other type shows an alarm description with a video
 * or no-video thumbnail. Only that last branch can show a play button, which reports the event
 * time in milliseconds, the position and the record's index to the OnEventPlayListener.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.util.SensorFactory;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.util.ToastUtil.EventRecord;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
	private Context context;
	private List<EventRecord> events;
	private LayoutInflater inflater;
	private OnEventPlayListener listener;
	public EventListAdapter(Context context, List<EventRecord> events) {
		this.events = events;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setEvents(List<EventRecord> events) {
		this.events = events;
		this.notifyDataSetChanged();
	}
	
	public void setOnPlayListener(OnEventPlayListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EventViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_list_item, null);
			holder = new EventViewHolder();
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_event_time);
			holder.lineView = (TextView) convertView.findViewById(R.id.tv_line);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_event_title);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_event_content);
			holder.playButton = (ImageButton) convertView
					.findViewById(R.id.ibtn_event_play);
			holder.thumbImage = (ImageView) convertView
					.findViewById(R.id.iv_image);

			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		// The connector line is hidden on the first row so the timeline starts at the top item.
		if (position == 0) {
			holder.lineView.setVisibility(View.INVISIBLE);
		} else {
			holder.lineView.setVisibility(View.VISIBLE);
		}

		final EventRecord record = events.get(position);
		if (record != null) {
			final int seconds = record.time;
			holder.timeText.setText(DateUtil.formatTimeOfDay(
					seconds * 1000L, false));
			holder.titleText.setText(ToastUtil.translate(record.eventTitle));
			// This default text, which includes the raw eventType number, is replaced in every
			// branch below except for a non-sensor, non-guard record whose eventType is outside 0
			// to 3.
			holder.contentText.setText(ToastUtil.translate(record.deviceName)
					+ " " + record.eventType);
			byte eventType;
			final byte hasVideo = record.hasVideo;
			final byte typeId = record.typeId;
			// 传感器事件
			if (typeId == SensorFactory.SocketSensor.typeId
					|| typeId == SensorFactory.AlarmSensor.typeId) {
				// For sensors, hasVideo is reused as the on/off flag: 1 shows open and any other
				// value shows closed.
				holder.contentText.setText(ToastUtil.translate(record.deviceName)
						+ " "
						+ context
								.getString(hasVideo == 1 ? R.string.sensor_list_open
										: R.string.sensor_list_close));
				holder.playButton.setVisibility(View.INVISIBLE);
			} else if (typeId == 0x0F) { // 哨兵
				// For typeId 0x0F, hasVideo 1 shows guard on and any other value shows guard off.
				holder.contentText
						.setText(ToastUtil.translate(record.deviceName)
								+ " "
								+ context
										.getString(hasVideo == 1 ? R.string.event_list_guard_on
												: R.string.event_list_guard_off));
				holder.playButton.setVisibility(View.INVISIBLE);
			} else {	// 告警
				eventType = record.eventType;
				if (eventType == 0) {
					holder.contentText
						.setText(ToastUtil.translate(record.deviceName)
								+ " "
								+ context.getString(R.string.event_alarm));
				} else if (eventType == 1) {
					holder.contentText
						.setText(ToastUtil.translate(record.deviceName)
								+ " "
								+ context.getString(R.string.event_list_power_low));
				} else if (eventType == 2) {
					holder.contentText
						.setText(ToastUtil.translate(record.deviceName)
								+ " "
								+ context.getString(R.string.event_list_offline));
				} else if (eventType == 3) {
					holder.contentText
						.setText(ToastUtil.translate(record.deviceName)
								+ " "
								+ context.getString(R.string.event_over_dianya));
				}

				// A hasVideo of 0 shows the no-video image and hides play. Any other value shows
				// the video image and a play button.
				if (hasVideo == 0) {
					holder.thumbImage
							.setImageResource(R.mipmap.event_list_no_have_video);
					holder.playButton.setVisibility(View.INVISIBLE);
				} else {
					holder.thumbImage
							.setImageResource(R.mipmap.event_list_have_video);
					holder.playButton.setVisibility(View.VISIBLE);
					holder.playButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The listener field is read at click time, so it must be set before a
							// play button is tapped.
							listener.onPlay((long) seconds * 1000L,
									position, record.index);
						}
					});
				}
			}
		}
		return convertView;
	}
	
	public interface OnEventPlayListener {
		public void onPlay(long time, int position, int index);
	}

	public final class EventViewHolder {
		public TextView timeText;
		public TextView lineView;
		public TextView titleText;
		public TextView contentText;
		public ImageButton playButton;
		ImageView thumbImage;
	}
}
