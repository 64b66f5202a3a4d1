/*
 * Shows a Dialog built from dialog_mesg with its left button hidden and the right one as the only
 * action. Each instance keeps only the last Dialog it showed, so dismiss reaches that one alone.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

/**
 * One-button notice, the same look as MessageDialog: title, message and one button whose
 * listener has to call dismiss().
 */
public class HintDialog {

	private Dialog dialog;

	public static HintDialog getInstance() {
		return new HintDialog();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public void show(Context context, String title, String message, String button, View.OnClickListener click) {
		dialog = new Dialog(context, R.style.ThemeDialogCustom1);
		dialog.setContentView(R.layout.dialog_mesg);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_mesg = (TextView) dialog.findViewById(R.id.tv_mesg);
		TextView tv_left = (TextView) dialog.findViewById(R.id.tv_left);
		TextView tv_button = (TextView) dialog.findViewById(R.id.tv_right);

		tv_left.setVisibility(View.GONE);
		tv_title.setText(title);
		tv_mesg.setText(message);
		tv_button.setText(button);
		tv_button.setOnClickListener(click);

		// Back and outside taps do nothing, so the only way to close it is the click listener
		// calling dismiss on this instance.
		dialog.setCancelable(false);
		dialog.show();
	}
}
