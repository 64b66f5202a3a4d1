/*
 * Builds and shows a help dialog that lists the given entries through a HelpListAdapter, either in
 * a plain layout pinned to the top of the screen or in an animated layout with a ripple background
 * and a moving scan line. Each call creates a fresh Dialog and stores it in the shared field, so
 * the close button dismisses the dialog made by that same call.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.renmenix.easyringv3.R;
import com.skyfishjy.library.RippleBackground;

import java.util.List;
import java.util.Map;

/**
 * 使用帮助对话框
 */
public class HelpDialog {
	
	private Context context;
	private Dialog dialog;
	
	public void showHelp(final Context context, List<Map<String, Object>> data){
		this.context = context;
		
		dialog = new Dialog(context, R.style.ThemeDialogCustom1);
		dialog.setContentView(R.layout.dialoglist_help_mesg);
		
		ImageButton ib = (ImageButton) dialog.findViewById(R.id.ibtn_help_delete);
		
		ListView lv = (ListView) dialog.findViewById(R.id.lv_help);
		
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});

		HelpListAdapter hla = new HelpListAdapter(context, data);
		
		lv.setAdapter(hla);
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Gravity.TOP moves the dialog from the default centre to the top edge of the window, and
		// the layout parameters are then handed back so the window applies them before show().
		dialogWindow.setGravity(Gravity.TOP);

		dialog.onWindowAttributesChanged(lp);

		dialog.show();
	}
	
	
	public void showHelpWithAnimation(final Context context, List<Map<String, Object>> data, int position){
		this.context = context;
		
		dialog = new Dialog(context, R.style.ThemeDialogCustom1);
		dialog.setContentView(R.layout.dialoglist_help1_mesg);
		
		ImageButton ib = (ImageButton) dialog.findViewById(R.id.ibtn_help_delete); //关闭按钮
		ImageView iv_help = (ImageView) dialog.findViewById(R.id.iv_help_bg); // 帮助图标
		RippleBackground rb = (RippleBackground) dialog.findViewById(R.id.content); // 水波纹控件
		// The ripple is started before the dialog is shown, so it is already running when the
		// dialog appears.
		rb.startRippleAnimation(); // 开启水波纹
		ImageView iv_line = (ImageView) dialog.findViewById(R.id.iv_scan_line); // 扫描线
		
		//线性移动动画
		TranslateAnimation animationezy1 = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
				0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.9f);

		// Offsets are fractions of the parent, so the line slides down by 90% of the parent's
		// height (810 px in a 900 px tall parent) over 3.5 s, then jumps back and repeats without
		// end.
		animationezy1.setDuration(3500);// 动画持续的时间,ms
		animationezy1.setRepeatCount(Animation.INFINITE);// 动画的重复次数
		animationezy1.setRepeatMode(Animation.RESTART);// 每次从头开始执行

		iv_line.startAnimation(animationezy1);
		
		iv_help.setImageResource(R.drawable.animation_help);
		
		ListView lv = (ListView) dialog.findViewById(R.id.lv_help);
		
		HelpListAdapter hla = new HelpListAdapter(context, data);
		
		lv.setAdapter(hla);
		
		ib.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
