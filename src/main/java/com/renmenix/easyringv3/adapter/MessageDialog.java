/*
 * Shows a two-button message dialog whose texts and click handlers all come from the caller. It
 * cannot be cancelled with back, and the handlers do not close it on their own, so they must call
 * dismiss(), which acts on the most recently shown dialog.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

/**
 * 通用提示框
 */
public class MessageDialog {

	private Dialog dialog;
	private MessageDialog instance = null;
	/**
	 * Read only when show() runs, so set it before calling show(); false hides the title with GONE
	 * so it takes no space.
	 */
	public boolean titleVisible = true; // 标题是否可见
	
	/**
	 * Needs show() to have run first, since the dialog is created there.
	 */
	public void dismiss(){
		dialog.dismiss();
	}
	
	/**
	 * 显示对话框的标题、消息与点击事件
	 * @param context
	 * @param title
	 * @param message
	 * @param left
	 * @param right
	 * @param leftClick
	 * @param rightClick
	 */
	public void show(Context context, String title, String message, String left, String right,View.OnClickListener leftClick, View.OnClickListener rightClick) {

		dialog = new Dialog(context, R.style.ThemeDialogCustom1);

		dialog.setContentView(R.layout.dialog_mesg);
		
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		
		TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
		
		TextView tv_con = (TextView) dialog.findViewById(R.id.tv_left);
		TextView tv_sel = (TextView) dialog.findViewById(R.id.tv_right);
		
		if (titleVisible == false) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
		}
		
		tv_title.setText(title);
		tv_mesg.setText(message);
		tv_con.setText(left);
		tv_sel.setText(right);
		
		tv_con.setOnClickListener(leftClick);
		
		tv_sel.setOnClickListener(rightClick);
		
		dialog.setCancelable(false);
		
		dialog.show();
	}
}
