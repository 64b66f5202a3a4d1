/*
 * Shows a centered loading dialog with an optional message and a seconds counter that ticks down
 * and closes the dialog at zero. onCreate writes the start value into the counter view and posts
 * the first tick. The handler reads the number back from that view, decrements it and reposts
 * itself one second later, so the view's text is the only countdown state. dismiss and
 * setOnDismissListener both drop pending ticks.
 */
package com.renmenix.easyringv3.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

public class CountdownLoadingDialog extends ProgressDialog{

	private Context context;
	private String message;
	private boolean cancelable;
	private int countdownSeconds = 13;
	private TextView countdownView;

	public CountdownLoadingDialog(Context context, String message, boolean cancelable) {
		super(context, R.style.LodingDialog);
		this.context = context;
		this.message = message;
		this.cancelable = cancelable;
		// Overrides the field's initial 13, so this constructor always counts from 9.
		this.countdownSeconds = 9;
	}
	
	public CountdownLoadingDialog(Context context, String message, boolean cancelable, int countdownSeconds) {
		super(context, R.style.LodingDialog);
		this.context = context;
		this.message = message;
		this.cancelable = cancelable;
		this.countdownSeconds = countdownSeconds;
	}

	// Counts the displayed seconds down once per second and dismisses the dialog at zero
	private Handler countdownHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{			
			if(countdownView != null) {
				// Starting from 9, the first tick runs right after onCreate and already shows 8.
				// Later ticks run one second apart, 0 appears about eight seconds later, and the
				// tick a second after that dismisses the dialog.
				int count = Integer.parseInt(countdownView.getText().toString());
				if(count>0) {
					count--;
					countdownView.setText(String.valueOf(count));
					countdownHandler.sendMessageDelayed(countdownHandler.obtainMessage(0), 1000);
				}
				else {
					try {
						if(isShowing()) {
							dismiss();
							// Clears any tick still queued; dismiss above clears them as well.
							this.removeMessages(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void dismiss() {
		super.dismiss();
		countdownHandler.removeMessages(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressdialog_mesg);
		getWindow().setGravity(Gravity.CENTER);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
		TextView tv = (TextView)findViewById(R.id.tv_loading_mesg);
		countdownView = (TextView)findViewById(R.id.tv_loading_time);
		// A start of 0 or less hides the counter and posts no tick, so the dialog stays open until
		// it is dismissed elsewhere.
		if(countdownSeconds > 0) {
			countdownView.setVisibility(View.VISIBLE);
			countdownView.setText(String.valueOf(countdownSeconds));
			countdownHandler.sendMessage(countdownHandler.obtainMessage(0));				
		}else {
			countdownView.setVisibility(View.GONE);
			countdownView.setText("0");
		}
		// A null or empty message hides the text with INVISIBLE, so its space stays in the layout.
		if(message == null || "".equals(message)) {
			tv.setVisibility(View.INVISIBLE);
		}else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(message);
		}
	}
	
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		// Also drops queued ticks, so setting a listener while the counter runs stops it before it
		// reaches zero.
		countdownHandler.removeMessages(0);
	}
	
}
