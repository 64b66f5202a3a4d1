/*
 * Helpers for WeChat sign-in tokens. They read and write the private "comm" preference file and
 * build the OAuth refresh and user-info request URLs. saveWxTokens writes the keys "wx_token",
 * "wx_refresh_token" and "wx_open_id", which getPref can later read by label.
 */
package com.renmenix.easyringv3.wxapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.renmenix.easyringv3.IhomeCareApp;

public class WxAuthHelper {

	public static String getPref(Context c, String label) {
		IhomeCareApp ic_app = IhomeCareApp.getInstance();
		SharedPreferences pref = c.getSharedPreferences("comm", ic_app.MODE_PRIVATE);
		// A label that was never saved yields the empty string.
		return (pref.getString(label, ""));
	}

	public static String buildRefreshUrl(String refreshToken){
		StringBuilder builder = new StringBuilder();
		builder.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
		builder.append("appid=YOUR_WX_APP_ID");
		builder.append("&grant_type=refresh_token");
		builder.append("&refresh_token="+refreshToken);
		return builder.toString();
	}

	public static String buildUserInfoUrl(String token,String openid){
		StringBuilder userInfoUrl = new StringBuilder();
		userInfoUrl.append("https://api.weixin.qq.com/sns/userinfo?");//获取用户信息
		userInfoUrl.append("access_token="+token);
		userInfoUrl.append("&openid="+openid);
		return userInfoUrl.toString();
	}


	public static void saveWxTokens(Context c, String token,String refresh,String openid){
		IhomeCareApp ic_app = IhomeCareApp.getInstance();
		SharedPreferences pref = c.getSharedPreferences("comm", ic_app.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("wx_token", token);
		editor.putString("wx_refresh_token", refresh);
		editor.putString("wx_open_id", openid);
		// All three values go into one edit, and commit writes them synchronously, so they are
		// saved together before the method returns.
		editor.commit();
	}
}
