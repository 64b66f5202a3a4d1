package com.renmenix.easyringv3.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity  {
}
