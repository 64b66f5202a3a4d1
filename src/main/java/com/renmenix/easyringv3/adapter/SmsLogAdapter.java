/*
 * Lists message log records, showing for each its creation time, the receiving number and the
 * message content. The content is stored as a JSON object of strings, which getView flattens into
 * its values joined by dashes, and setLogs swaps the list and redraws.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.dto.SmsVmsLogs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmsLogAdapter extends BaseAdapter {

	private Context context;
	private List<SmsVmsLogs> logs;  // 消息列表

	// 构造方法，初始化数据
	public SmsLogAdapter(Context context, List<SmsVmsLogs> logs) {
		this.context = context;
		this.logs = logs;
	}
	
	// 设置数据
	public void setLogs(List<SmsVmsLogs> logs) {
		this.logs = logs;
		this.notifyDataSetChanged();  // 刷新界面接口
	}

	@Override
	public int getCount() {
		return logs.size();
	}

	@Override
	public Object getItem(int i) {
		return logs.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class SmsLogViewHolder {
		
		TextView time;
		TextView message;
		TextView phone;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {

		SmsLogViewHolder holder = null;

		if (view == null) {
			
			holder = new SmsLogViewHolder();

			view = View.inflate(context, R.layout.item_yun_notify, null);

			holder.time = (TextView) view.findViewById(R.id.tv_notify_time);
			holder.message = (TextView) view.findViewById(R.id.tv_notify_msg);
			holder.phone = (TextView) view.findViewById(R.id.tv_phone);

			view.setTag(holder);
		} else {// 复用已有的View
			holder = (SmsLogViewHolder) view.getTag();
		}

		SmsVmsLogs message = logs.get(i);
		String content = message.getContent();
		
		// 处理短信息列表，只显示值
		StringBuffer sb = new StringBuffer();
		
		// Null or empty content leaves the message text empty. Otherwise the content must parse as
		// a JSON object, or Gson throws; {"a":"12","b":"OK"} becomes "12-OK", with the values in
		// the order Gson returns the entries and the keys dropped.
		if(null != content && !"".equals(content + "")){
			Gson y = new Gson();
			Map<String, String> map = y.fromJson(content,new TypeToken<Map<String,String>>(){}.getType()); 
			if (null != map && map.size() > 0) {
				Set<Map.Entry<String, String>> entry = map.entrySet();
				for (Map.Entry<String, String> m : entry) {
					
					// Every value is followed by a dash, and the trailing one is removed after the
					// loop; that removal runs only when the map has entries, so the buffer is
					// never empty there.
					sb.append(m.getValue());
					sb.append("-");
					
				}
				// 最后一个减号去掉
				sb = sb.deleteCharAt(sb.length() -1);
			}
		}
		// 设置消息内容
		holder.message.setText(sb.toString());
		// 收到的时间
		holder.time.setText(DateUtil.formatDateTime(message.getCreateTime()));
		// 目标号码
		holder.phone.setText(message.getReceivePhone());
		
		return view;
	}
}
