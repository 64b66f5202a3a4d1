/*
 * Fills a seven-column calendar grid from comma-separated strings and highlights the current day.
 * Each entry splits into a prefix, a day number and a flag. The prefix with the zero-padded day
 * appended is compared with today's yyyy-MM-dd. A prefix of a single space marks an empty padding
 * cell, and flag "1" paints the cell red.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CalendarAdapter extends BaseAdapter {
	/**
	 * Formatted once when the class loads, so every cell is compared with that one value for the
	 * life of the process.
	 */
	private static String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	private Context context;
	private List<String> days;

	public CalendarAdapter(Context context,List<String> days) {
		this.context = context;
		this.days = days;
	}

	@Override
	public String getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setDays(List<String> days) {
		this.days = days;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarViewHolder holder = null;
		if (convertView == null) {
			holder = new CalendarViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.common_calendar_gridview_item, null);
			holder.cellView = ((TextView) convertView.findViewById(R.id.tv_calendar));
			holder.dayView = ((TextView) convertView.findViewById(R.id.tv_calendar_day));
			
			convertView.setTag(holder);
		} else {
			holder = (CalendarViewHolder) convertView.getTag();
		}
		
		String day = days.get(position);
		// Needs at least a prefix and a day. The third field, the flag, is read only when the
		// prefix is not a single space.
		String[] s = day.split(",");
		holder.dayView.setText(s[1]);
		if (!s[0].equals(" ")) {
			if (s[2].equals("1"))
		        holder.cellView.setBackgroundResource(R.color.color_red_theme_us);
			else
		        holder.cellView.setBackgroundResource(R.color.translate);
		} else {
			holder.cellView.setText("");
			holder.cellView.setBackgroundResource(R.color.translate);
		}

		// Positions 0, 6, 7, 13 and so on are the first and last columns of a seven-wide row.
		// Below, the colour set here is replaced for any cell whose day field is not blank.
		if ((position + 1) % 7 == 0 || position % 7==0) {
			holder.dayView.setTextColor(context.getResources().getColor(R.color.color_default));
		}

		if (!s[1].equals(" ")) {
			String date;
			// Days below 10 get a leading zero so they match the two-digit day in todayDate; day
			// "7", for example, becomes prefix + "-07".
			if (Integer.parseInt(s[1]) < 10) {
				date = s[0] + "-0" + s[1];
				if (date.equals(todayDate)) {
					holder.dayView.setTextColor(context.getResources().getColor(R.color.color_red_theme_us));
					// Shows the today string in place of the day number.
					holder.dayView.setText(R.string.today);
				} else {
					holder.dayView.setTextColor(context.getResources().getColor(R.color.color_default));
				}
			} else {
				date = s[0] + "-" + s[1];
				if (date.equals(todayDate)) {
					holder.dayView.setTextColor(context.getResources().getColor(R.color.color_red_theme_us));
					holder.dayView.setText(R.string.today);
				} else {
					holder.dayView.setTextColor(context.getResources().getColor(R.color.color_default));
				}
			}
		}

		return convertView;
	}

	static class CalendarViewHolder {
		TextView dayView;
		TextView cellView;
	}

}
