/*
 * Lets a signed-in user change their password. submit checks the three fields locally, including
 * that the typed old password, once encrypted with AesCipher, equals the old_pwd extra. It then
 * sends the encrypted old and new passwords with the stored token through HttpTask. The reply
 * comes back to the handler, which closes the loading dialog opened by submit, parses the JSON
 * status, and either saves the returned token and closes the screen or shows a toast for the error
 * code. A tap outside a focused EditText hides the soft keyboard.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class PwdChangeActivity extends AppCompatActivity {

	private Button submitButton;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etConfirmPwd;
	/**
	 * Encrypted old password from the old_pwd extra; submit compares the typed old password
	 * against it after encrypting it the same way.
	 */
	private String oldPwd;
	/**
	 * email and phone come from extras; submit sends the phone when it is usable and otherwise the
	 * email, as email_phone.
	 */
	private String email;
	private String phone;
	/**
	 * Non-null only while a request is in flight: submit sets it just before the task starts, and
	 * the handler dismisses and clears it when the reply is handled.
	 */
	private CountdownLoadingDialog loadingDialog = null;
	/**
	 * Receives the request result; submit creates HttpTask with this handler and the code 1, and
	 * only msg.what 1 is processed here, with msg.obj holding the reply or null.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Object result;

			switch (msg.what) {
				case 1:
					// The dialog is closed before the result is examined, so it goes away for
					// every reply, including null or unparsable ones.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}

					result = msg.obj;

					if (result != null) {
						Gson gson = new Gson();
						// A TypeToken keeps the generic parameter at runtime, so Gson reads data
						// as a String instead of losing the type to erasure.
						Type t = new TypeToken<GsonResultBean<String>>() {}
								.getType();
						GsonResultBean<String> resultBean = null;
						// A malformed body is treated like no body: resultBean becomes null and
						// the failure toast below is shown.
						try {
							resultBean = gson.fromJson(result
									.toString(), t);
						} catch (JsonParseException e) {
							resultBean = null;
						}
						if (resultBean == null) {
							ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.http_request_failed));
							break;
						}

						// "0" means success, stores the token in data and closes the screen;
						// any status not listed below shows no toast and leaves the screen open.
						String status = resultBean.getStatus();
						if ("0".equals(status)) {
							ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.host_setting_success));
						// A blank data field leaves the stored token as it was.
						if (!android.text.TextUtils.isEmpty(resultBean.getData())) com.renmenix.easyringv3.commutil.CommUtil.putSharedString(PwdChangeActivity.this, "token", resultBean.getData());
						// The new password is read again from its field, which still holds the
						// submitted text, and is kept in CommUtil.draftString in AesCipher form,
						// the same encoding submit uses for passwords.
						com.renmenix.easyringv3.commutil.CommUtil.draftString = com.renmenix.easyringv3.net.AesCipher.encrypt(etNewPwd.getText().toString());

							finish();
						} else {
							if ("-2".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.email_or_phone_invalid));
							} else if ("-3".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.the_token_overdue_invalid));
							} else if ("-4".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.not_login));
							} else if ("-5".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.old_pwd_error));
							}

							// Codes -6 to -9 sit in a separate chain, but a status can equal only
							// one code, so at most one toast appears.
							if ("-6".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.the_new_password_or_the_old_password_is_empty));
							} else if ("-7".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.the_length_of_the_password_is_between_6_and_20_chars));
							} else if ("-8".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.update_pwd_fail_please_try_again_later));
							} else if ("-9".equals(status)) {
								ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.update_token_failed));
							}
						}
					} else {
						// A null reply object gets the same failure toast as an unparsable one.
						ToastUtil.showToast(PwdChangeActivity.this, getString(R.string.http_request_failed));
					}
					break;
			}
		}
	};

	/**
	 * Hides the soft keyboard for the window that owns token, and does nothing for a null token;
	 * HIDE_NOT_ALWAYS keeps a keyboard that was shown with SHOW_FORCED.
	 */
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initViews() {
		Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);

		TextView tvNav = (TextView) findViewById(R.id.tv_title);
		tvNav.setText(R.string.host_setting_pwd_settong);

		// The toolbar's own title is blanked because the title text is shown in the tv_title
		// TextView set above.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		etOldPwd = (EditText)findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText)findViewById(R.id.et_new_pwd);
		etConfirmPwd = (EditText)findViewById(R.id.et_new_pwd1);

		//提交
		submitButton = (Button)findViewById(R.id.btn_next);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// Makes the status bar fully transparent (alpha 0) and offsets view_need_offset so that
		// view is not drawn under it.
		com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.view_need_offset));
	}

	/**
	 * Returns true only when view is an EditText and the touch lies strictly outside its window
	 * rectangle, so points on the border count as outside. A null or non-EditText focus gives
	 * false, so dispatchTouchEvent never asks a null view for its token. Example: an EditText at
	 * left 40, top 200, size 600x120 spans x 40..640 and y 200..320; a touch at (50, 350) is below
	 * it and returns true.
	 */
	private boolean isTouchOutsideEdit(View view, MotionEvent event) {
		if (view != null && (view instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取控件在窗口中的位置，返回的数组分别为控件左顶点的x、y的值
			view.getLocationInWindow(leftTop);

			int left = leftTop[0],
					top = leftTop[1],
					bottom = top + view.getHeight(),
					right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击位置如果是EditText的区域，忽略它，不收起键盘。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 触屏事件监听
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked, so the keyboard is hidden once per tap. The event is always
		// passed on to super, so the touched view still receives it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEdit(v, event)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews looks up views in this layout, so setContentView must come first.
		setContentView(R.layout.activity_pwd_change);

		initViews();

		Intent intent = getIntent();
		// Extras are read after initViews; nothing there uses them, and submit reads them only
		// after a click.
		oldPwd = intent.getStringExtra("old_pwd");
		email = intent.getStringExtra("email");
		phone = intent.getStringExtra("phone");
	}


	/**
	 * Validation runs in a fixed order and stops at the first failure, showing one HintDialog:
	 * empty old, empty new, empty confirm, wrong old password, new password rejected by
	 * InputValidator, confirm mismatch, then new equal to old. The request is sent only when every
	 * check passes.
	 */
	public void submit(){
		// This local oldPwd shadows the field; the field, written this.oldPwd below, holds the
		// encrypted extra.
		String oldPwd = etOldPwd.getText().toString();
		String newPwd = etNewPwd.getText().toString();
		String confirmPwd = etConfirmPwd.getText().toString();
		if (oldPwd.length() == 0) {
			final HintDialog hintDialog = HintDialog.getInstance();

			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_cur_pwd_err).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		if (newPwd.length() == 0) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_new_pwd_err).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		if (confirmPwd.length() == 0) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_com_pwd_err).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		//判断原始密码是否正确
		if (!com.renmenix.easyringv3.net.AesCipher.encrypt(oldPwd).equals(this.oldPwd)) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_old_pwd_err).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		//如果新密码不符合规则
		if (!com.renmenix.easyringv3.util.InputValidator.isValidPassword(newPwd)) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_pwd_rule).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		//如果新密码和确认密码不同
		if (!confirmPwd.equals(newPwd)) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_comfirm_err).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		//如果新密码和旧密码相同
		if (oldPwd.equals(newPwd)) {
			final HintDialog hintDialog = HintDialog.getInstance();
			hintDialog.show(this, getText(R.string.dialog_hint).toString(),
					getText(R.string.host_setting_new_old_same).toString(),
					getText(R.string.recode_setting_off).toString(),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
						}
					});

			return;
		}

		//修改密码等待
		loadingDialog = new CountdownLoadingDialog(PwdChangeActivity.this
				, getString(R.string.dialog_loading)
				, false);
		loadingDialog.show();

		// The value under the key token, which the handler overwrites after a successful change.
		String token = com.renmenix.easyringv3.commutil.CommUtil.getPreference(this, "token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// appkey is the app's package name.
		params.put("appkey", getPackageName());
		params.put("secret", "YOUR_APP_SECRET");
		// The phone is used when it is not blank, otherwise the email; a phone of only spaces
		// counts as blank, and so does the unbind label shown when no phone is bound.
		if (!phone.trim().equals("") && !phone.equals(getString(R.string.unbind))) {
			params.put("email_phone", phone);
		}else{
			params.put("email_phone", email);
		}
		// Both passwords are sent AesCipher-encrypted, the same form as the old_pwd extra and
		// draftString.
		params.put("newp", com.renmenix.easyringv3.net.AesCipher.encrypt(newPwd));
		params.put("oldp", com.renmenix.easyringv3.net.AesCipher.encrypt(oldPwd));

		Map<String, String> urlParams = new HashMap<String, String>();
		// The endpoint is kept in a map separate from the form parameters, and both maps are
		// handed to HttpTask.
		urlParams.put("url", "https://api.example/user/forgetpwd.html");

		// The what code 1 passed here selects case 1 in the handler.
		new com.renmenix.easyringv3.net.HttpTask(handler, 1).execute(urlParams, params);
	}

}
