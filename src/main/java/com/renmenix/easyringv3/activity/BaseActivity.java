/*
 * Base activity that applies the language saved under "app_lang" on creation and on configuration
 * changes, and listens on the default EventBus for a refresh-language event that re-applies it and
 * recreates the screen.
 */
package com.renmenix.easyringv3.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The saved language is re-applied only when it is non-empty.
		String lang = CommUtil.getStringPref(this, "app_lang");
		if (lang.length()>0)
			CommUtil.setAppLocale(this, lang);
		Log.i("aaaa", "app onConfigurationChanged lang:"+lang);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		// Registration here pairs with the unregister in onDestroy.
		EventBus.getDefault().register(this);
		CommUtil.setAppLocale(this, CommUtil.getStringPref(this, "app_lang"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String event) {
		// Any other string event is ignored.
		switch (event) {
			case "EVENT_REFRESH_LANGUAGE":
				CommUtil.setAppLocale(this, CommUtil.getStringPref(this, "app_lang"));
				// recreate rebuilds the activity so its views pick up the new locale.
				recreate();
				break;
		}
	}

}
