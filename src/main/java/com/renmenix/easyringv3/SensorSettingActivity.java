/*
 * Shows the settings screen for one sensor of a device and saves it from the toolbar's OK action.
 * onCreate reads the device id, the sensor type and the sensor id from the intent extras. onResume
 * puts a fragment chosen by sensor type into the content area, and OK forwards the save to that
 * same fragment. The activity also hides the soft keyboard when Enter is pressed or when a touch
 * lands outside the focused text field.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.notify.SensorLinkFragment;
import com.renmenix.easyringv3.notify.SensorSettingFragment;

import java.io.UnsupportedEncodingException;

public class SensorSettingActivity extends AppCompatActivity {

	private TextView titleView;
	/**
	 * Stays 0 when no extras arrive, which selects the general fragment.
	 */
	private int sensorType;
	private String sensorDeviceId, deviceId;
	// 传感器类型13、14使用特定的fragment，其余类型使用通用fragment
	private SensorSettingFragment specialFragment;
	private SensorLinkFragment generalFragment;

	private void init(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.sensor_setting);

		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void hideKeyboard(IBinder token) {

		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Compares the touch, taken in window coordinates, with the field's bounds from
	 * getLocationInWindow. The bounds are exclusive, so a touch exactly on the edge counts as
	 * outside. When focus is on anything but an EditText, this returns false and leaves the
	 * keyboard alone.
	 */
	private boolean isOutsideEditText(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Enter is consumed for both press and release, so no view receives it; its only effect is
		// to close the keyboard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im.isActive()) {
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Checking only ACTION_DOWN hides the keyboard once per gesture, and the event still goes
		// on to the views.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isOutsideEditText(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sensor_setting_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			deviceId = bundle.getString("_did");
			sensorType = bundle.getInt("sensor_type");
			sensorDeviceId = bundle.getString("sensor_did");
		}
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sensor_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_ok) {
			// Types 13 and 14 save through the fragment created for them in onResume. All other
			// types send a command through the general fragment.
			if (sensorType == 13 || sensorType == 14) {
				specialFragment.saveSensorName(sensorType);
			} else {
				// 发送设置命令
				try {
					generalFragment.sendSettingCommand(sensorType);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (sensorType == 13 || sensorType == 14) {
			// A new fragment is made on every resume. The replace call leaves only that fragment
			// in the container, and the field points at the one on screen.
			specialFragment = new SensorSettingFragment(SensorSettingActivity.this, deviceId, sensorType,
					sensorDeviceId);
			getSupportFragmentManager().beginTransaction().replace(R.id.sensor_door_fragment_content, specialFragment)
					.commit();
			return;
		}
		generalFragment = new SensorLinkFragment(SensorSettingActivity.this, deviceId, sensorType, sensorDeviceId);
		getSupportFragmentManager().beginTransaction().replace(R.id.sensor_door_fragment_content, generalFragment)
				.commit();
	}


}
