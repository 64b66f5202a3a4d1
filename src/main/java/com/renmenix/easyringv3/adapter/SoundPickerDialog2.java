/*
 * Shows a single-choice list dialog titled for picking a camera, backed by DeviceListAdapter2, and
 * reports the choice to the subclass through onSelected when confirm is tapped. Tapping a row only
 * records and highlights its position. Cancel closes the dialog without a callback, while confirm
 * leaves it open, so the subclass closes it with dismissDialog.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.List;
import java.util.Map;

/**
 * 摄像头选择框
 */
abstract public class SoundPickerDialog2 {

	private Dialog dialog;
	private Context context;
	
	/**
	 * Not reset by show() or by either button, so confirm passes -1 only if no row has been tapped
	 * since this object was created; otherwise it passes the last tapped position.
	 */
	private int selectedIndex = -1;  //初始化-1为未选择
	
	public void dismissDialog(){
		dialog.dismiss();
	}

	public void show(final Context context, List<Map<String, String>> data) {
		
		this.context = context;

		dialog = new Dialog(this.context, R.style.ThemeDialogCustom1);
		
		dialog.setContentView(R.layout.dialog_sound_mesg);
		
		ListView lv = (ListView) dialog.findViewById(R.id.lv_sound);
		
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		
		tv_title.setText("选择摄像头");
		
		final DeviceListAdapter2 dla = new DeviceListAdapter2(context, data);
		
		lv.setAdapter(dla);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				selectedIndex = position;
				
				dla.setSelectedPosition(position);
				dla.notifyDataSetChanged();
			}
		});
		
		final TextView tv_consel = (TextView) dialog.findViewById(R.id.tv_left);
		final TextView tv_con = (TextView) dialog.findViewById(R.id.tv_right);
		
		tv_consel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
				dla.setSelectedPosition(-1);
			}
		});
		
		tv_con.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onSelected(selectedIndex); // 点击确定时发选中的item位置回调
				
				dla.setSelectedPosition(-1); // 重置选中项
			}
		});
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Gravity.TOP places the dialog at the top of the window instead of the centre.
		dialogWindow.setGravity(Gravity.TOP);

		dialog.onWindowAttributesChanged(lp);
		
		dialog.show();
	}
	
	/**
	 * 点击确定时，返回选中item的位置
	 * @param index
	 */
	public abstract void onSelected(int index);
}
