/*
 * Runs the forgot-password screen: the user enters an email or phone number, asks for a
 * verification code, then enters that code and a new login password, and the activity submits the
 * password change. Each network call is an HttpTask built with the shared handler and a number,
 * and the handler case with the same number parses that reply, so the steps chain through it:
 * account check (1), code send (3), code check (4) and password change (5). Case 2 drives the
 * resend countdown. Two fields carry state between steps: the account captured when the code is
 * sent, and the session id returned by the send, which the code check needs. A second panel,
 * switched by toggleChangePwdMode, takes an old and a new password and posts the same change
 * request directly.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ForgetPWDActivity extends AppCompatActivity implements View.OnClickListener{
    private String tag = "ForgetPWDActivity";

    private EditText accountInput, vfCodeInput, oldPwdInput, newPwdInput, loginPwdInput;
    private Button getVfCodeButton, nextButton, surePwdButton;
    private TextView titleView, loginPwdToggle, oldPwdToggle, newPwdToggle, noticeView;
    private LinearLayout getVfCodeLayout, changePwdLayout;
    private RelativeLayout parentLayout;
    private View offsetView;
    /**
     * sessionId stays null until case 3 gets status "0", and submitVerifyCode sends whatever it
     * holds under "sid". account is set only in sendVerifyCode and becomes email_phone in both
     * change requests.
     */
    private String sessionId = null, account;
    /**
     * True while the old/new password panel is shown; back navigation then switches panels instead
     * of closing the screen.
     */
    private boolean inChangePwdMode = false;
    /**
     * Static, so one counter is shared by every instance of this activity and outlives recreation;
     * case 2 decrements it once per tick and restores 180 when it reaches zero.
     */
    private static int countdownSeconds = 180;

    /** The server's reply, or null when it is empty or not the expected JSON. */
    private static GsonResultBean<String> parseReply(String json) {
        try {
            // The anonymous TypeToken subclass keeps the String type argument at runtime, so Gson
            // fills data as a String; only JsonSyntaxException is caught, and every caller treats
            // a null result as a failed request.
            return new Gson().fromJson(json, new TypeToken<GsonResultBean<String>>(){}.getType());
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity,
     * which is the main thread; every case can therefore update views directly. Replies from the
     * HttpTasks and the countdown ticks all arrive here, and msg.what selects the step.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                //校验账号的结果
                case 1:
                    // A null obj means the request produced no body, and it gets the same failure
                    // toast as an unparsable reply.
                    if (msg.obj != null){
                        String jsonStr = msg.obj.toString();
                        GsonResultBean<String> resultBean = parseReply(jsonStr);
                        if (resultBean == null){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            break;
                        }

                        String statusCode = resultBean.getStatus();

                        // For the account check, "-4" is the status that leads on to sending the
                        // code, and "-2", "-3" and "-5" show the account rule. Any other status
                        // shows nothing. For example, the reply {"status":"-4"} calls
                        // sendVerifyCode, which starts an HttpTask numbered 3.
                        if ("-4".equals(statusCode)){
                            sendVerifyCode();
                        }else if ("-2".equals(statusCode) || "-5".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_account_rule));
                        }else if ("-3".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_account_rule));
                        }
                    }else {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                //获取验证码按钮的倒计时
                case 2:
                    // The first tick is posted by requestVerifyCode one second after the tap, and
                    // each tick reposts itself 1000 ms later while the count is above zero.
                    // Starting from 180, the button shows 179s, 178s and so on down to 0s, then
                    // reverts to its label and becomes enabled, about 180 seconds in all.
                    countdownSeconds--;
                    //倒计时自减并更新UI
                    getVfCodeButton.setText(countdownSeconds+"s");
                    if (countdownSeconds > 0){
                        Message msg1 = handler.obtainMessage(2);
                        //延时发送一个Message,相当于每秒调用一次
                        handler.sendMessageDelayed(msg1, 1000);
                        getVfCodeButton.setEnabled(false);
                    }else {
                        //倒计时完成，button恢复可用
                        getVfCodeButton.setEnabled(true);
                        getVfCodeButton.setText(getString(R.string.get_vf_code));
                        //恢复默认秒数
                        countdownSeconds = 180;
                    }
                    break;
                //发送验证码的结果
                case 3:
                    if (msg.obj != null){
                        String jsonStr = msg.obj.toString();
                        GsonResultBean<String> resultBean = parseReply(jsonStr);
                        if (resultBean == null){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            break;
                        }

                        String statusCode = resultBean.getStatus();

                        if ("0".equals(statusCode)){
                            //验证码发送成功
                            sessionId = resultBean.getData();

                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.verification_code_sended));

                        }else if ("-2".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.login_account_rule));

                        }else if ("-3".equals(statusCode)){
                            // Rate-limited sends do not stop the countdown, which keeps running on
                            // its own messages.
                            ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.get_verify_code_too_frequent));
                            //请求过于频繁

                        }else if ("-4".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.login_account_rule));

                        }
                    }else {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;

                //校验验证码的结果
                case 4:
                    if (msg.obj != null){
                        String jsonStr = msg.obj.toString();
                        GsonResultBean<String> resultBean = parseReply(jsonStr);
                        if (resultBean == null){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            break;
                        }

                        String statusCode = resultBean.getStatus();

                        // A valid code leads straight into the change request. Both newp and oldp
                        // are encrypted from the login password field as it reads now, the token
                        // comes from the shared string "token", and email_phone is the account
                        // captured by sendVerifyCode. The reply goes to case 5.
                        if ("0".equals(statusCode)){
                            //校验验证码成功
                            //获取设置后的登入密码
                            String pwdStr = loginPwdInput.getText().toString();
                            //修改密码使用的token
                            String token = CommUtil.getSharedString(ForgetPWDActivity.this, "token");
                            //修改密码的请求参
                            Map<String, String> params = new HashMap<>();
                            params.put("token", token);
                            params.put("appkey", getPackageName());
                            params.put("secret", "YOUR_APP_SECRET");
                            params.put("email_phone", account);
                            params.put("newp", AesCipher.encrypt(pwdStr));
                            params.put("oldp", AesCipher.encrypt(pwdStr));
                            //修改密码的请求url
                            Map<String, String> url = new HashMap<>();
                            url.put("url", "http://server.example/user/forgetpwd.html");
                            new HttpTask(handler, 5).execute(url, params);

                        }else if ("-2".equals(statusCode) || "-3".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.verification_code_overdue));

                        }else if ("-4".equals(statusCode)){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.vf_code_input));

                        }

                    }else {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;

                //修改密码的结果
                case 5:
                    if (msg.obj != null){
                        String jsonStr = msg.obj.toString();
                        GsonResultBean<String> resultBean = parseReply(jsonStr);
                        if (resultBean == null){
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                            break;
                        }

                        String statusCode =  resultBean.getStatus();

                        // On success the stored token is replaced with the reply's data before the
                        // screen closes, so later requests use the new token.
                        if ("0".equals(statusCode)){
                            //修改密码成功
                            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.pwd_change_succes));
                            //更新token
                            String token = resultBean.getData();
                            CommUtil.putSharedString(ForgetPWDActivity.this ,"token", token);
                            finish();

                        }else {
                            // The statuses "-2" to "-5" and "-6" to "-9" are checked in two
                            // separate chains. The values are distinct, so at most one toast
                            // appears. An unmatched status shows nothing and the screen stays
                            // open.
                            if ("-2".equals(statusCode)){
                                ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.login_account_rule));

                            }else if ("-3".equals(statusCode)){
                                //token过期或无效
                                ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.the_token_overdue_invalid));

                            }else if ("-4".equals(statusCode)){
                                //未登录
                                ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.not_login));

                            }else if ("-5".equals(statusCode)){
                                //原密码错误
                                ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.old_pwd_error));

                            }

                            if ("-6".equals(statusCode)){
                                //新密码或原密码为空
                                ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.the_new_password_or_the_old_password_is_empty));

                            }else if ("-7".equals(statusCode)){
                                ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.host_setting_pwd_rule));
                                //新密码不合规

                            }else if ("-8".equals(statusCode)){
                                //修改密码失败
                                ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.update_pwd_fail_please_try_again_later));

                            }else if ("-9".equals(statusCode)){
                                //token更新失败
                                ToastUtil.showToast(ForgetPWDActivity.this,getString(R.string.update_token_failed));

                            }
                        }
                    }else {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Used by the toolbar's back arrow. It leaves the change panel if it is open and otherwise
     * closes the activity, the same as onBackPressed.
     */
    private void handleBackNavigation(){
        if (inChangePwdMode){
            toggleChangePwdMode();
        }else {
            finish();
        }
    }

    /**
     * Must run after setContentView. The buttons, the three show/hide toggles and the root layout
     * all use this activity as their listener, so every tap is routed through onClick.
     */
    private void bindViews(){
        oldPwdToggle = (TextView) findViewById(R.id.tv_hideold);
        newPwdToggle = (TextView) findViewById(R.id.tv_hidenew);
        loginPwdToggle = (TextView) findViewById(R.id.tv_hide);
        accountInput = (EditText)findViewById(R.id.et_account);
        vfCodeInput = (EditText)findViewById(R.id.et_vfcode_in);
        getVfCodeButton = (Button)findViewById(R.id.btn_get_vfcode);
        nextButton = (Button)findViewById(R.id.btn_next);
        getVfCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        getVfCodeLayout = (LinearLayout) findViewById(R.id.ll_get_vfcode);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_chang_pwd);
        noticeView = (TextView) findViewById(R.id.tv_notice_pwd);
        surePwdButton = (Button) findViewById(R.id.btn_sure_pwd);
        surePwdButton.setOnClickListener(this);
        oldPwdInput = (EditText) findViewById(R.id.et_old_pwd);
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);
        loginPwdInput = (EditText) findViewById(R.id.et_login_pwd);
        //最外层布局，点击时收起软键盘
        parentLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        parentLayout.setOnClickListener(this);
        oldPwdToggle.setOnClickListener(this);
        newPwdToggle.setOnClickListener(this);
        loginPwdToggle.setOnClickListener(this);
    }

    /**
     * Accepts either a valid email or a valid phone number. The countdown starts before the
     * account check is sent and runs whatever that check returns. Invalid input only shows a
     * toast: no countdown and no request.
     */
    private void requestVerifyCode(){
        String accountInputStr = accountInput.getText().toString();
        if (InputValidator.isValidEmail(accountInputStr) || InputValidator.isValidPhone(accountInputStr)){
            //开始倒计时
            Message msg = handler.obtainMessage(2);
            handler.sendMessageDelayed(msg, 1000);
            //校验账号的请求参数
            Map<String, String> params = new HashMap<>();
            params.put("email_phone", accountInputStr);
            //修改密码判断账号是否存在的url
            Map<String, String> url1 = new HashMap<>();
            url1.put("url", "http://server.example/user/checkaccount.html");
            //请求校验账号
            new HttpTask(handler, 1).execute(url1, params);

        }else {
            ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_account_rule));
        }
    }

    /**
     * Checks run in this order: account, code, then password. The first failure shows a HintDialog
     * with the matching rule, and its button only dismisses it. When all checks pass, check_vfcode
     * is requested with three maps: the url, the body, and the sid taken from sessionId.
     */
    private void submitVerifyCode(){
        //获取验证码
        String vfCodeStr = vfCodeInput.getText().toString();
        //获取账号
        String accountStr = accountInput.getText().toString();
        //获取登入密码
        String loginPasswordStr = loginPwdInput.getText().toString();
        if (!InputValidator.isValidAccount(accountStr)){
            final HintDialog dialog = HintDialog.getInstance();
            dialog.show(ForgetPWDActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.login_account_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }else if (TextUtils.isEmpty(vfCodeStr)){
            final HintDialog dialog = HintDialog.getInstance();
            dialog.show(ForgetPWDActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.vf_code_input).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }else if (TextUtils.isEmpty(loginPasswordStr) || !InputValidator.isValidPassword(loginPasswordStr)){
            final HintDialog dialog = HintDialog.getInstance();
            dialog.show(ForgetPWDActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.host_setting_pwd_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }else {
            //请求验证码是否正确的参数
            Map<String, String> params = new HashMap<>();
            params.put("appkey", getPackageName());
            params.put("secret", "YOUR_APP_SECRET");
            params.put("vfcode", vfCodeStr);
            //请求验证码是否正确的url
            Map<String, String> param = new HashMap<>();
            param.put("url", "http://server.example/user/check_vfcode.html");
            //请求session_id
            Map<String, String> url = new HashMap<>();
            url.put("sid", sessionId);
            new HttpTask(handler, 4).execute(param, params, url);
        }
    }

    /**
     * Captures the account text at send time, so later edits to the account field do not change
     * the email_phone sent by the change requests. The request sends a fixed type "1" and the
     * language from DateUtil.getLanguage.
     */
    private void sendVerifyCode(){
        account = accountInput.getText().toString();
        if (account != null){
            //发送验证码时的请求的url
            Map<String, String> url = new HashMap<>();
            url.put("url", "http://server.example/user/getvfcode.html");
            //发送验证码请求请求参数
            Map<String, String> params = new HashMap<>();
            params.put("email_phone", account);
            params.put("type", "1");
            params.put("cst_no", "YOUR_CUSTOMER_NO");
            params.put("lang", DateUtil.getLanguage(this));
            //发送验证码
            new HttpTask(handler, 3).execute(url, params);
        }
    }

    /**
     * Swaps which of the two panels is visible and sets the matching notice text; inChangePwdMode
     * records which panel is showing.
     */
    private void toggleChangePwdMode(){
        if (!inChangePwdMode){
            noticeView.setText(getString(R.string.host_setting_pwd_rule));
            getVfCodeLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            inChangePwdMode = true;
        }else {
            noticeView.setText(getString(R.string.forget_pwd_hint));
            getVfCodeLayout.setVisibility(View.VISIBLE);
            changePwdLayout.setVisibility(View.GONE);
            inChangePwdMode = false;
        }
    }

    /**
     * The toolbar's own title is cleared so that only tv_title's text shows. The navigation arrow
     * goes through handleBackNavigation rather than calling finish directly.
     */
    private void init(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.forgot_pwd_back);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackNavigation();
            }
        });
    }

    /**
     * In the change panel, back returns to the code panel instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (inChangePwdMode){
            toggleChangePwdMode();
        }else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // The network check covers every tap, including hiding the keyboard and the show/hide
        // toggles, so with no network those show only the error toast.
        if (!InputValidator.isNetworkAvailable(this)){
            ToastUtil.showToast(this, getString(R.string.net_work_err));
        }else {
            switch (view.getId()){
                case R.id.btn_get_vfcode:
                    requestVerifyCode();
                    break;

                case R.id.btn_next:
                    //提交验证码
                    submitVerifyCode();
                    break;

                case R.id.btn_sure_pwd:
                    String oldPwd = oldPwdInput.getText().toString();
                    String newPwd = newPwdInput.getText().toString();

                    // Only the old password is checked against the password rule. The new one must
                    // equal it exactly, so it meets the same rule. For example, "abc123" and
                    // "abc123" send the request, while "abc123" and "abc124" show the
                    // forgot_pwd_err dialog.
                    if (!InputValidator.isValidPassword(oldPwd)){
                        final HintDialog dialog = HintDialog.getInstance();
                        dialog.show(ForgetPWDActivity.this,
                                getText(R.string.dialog_hint).toString(),
                                getText(R.string.host_setting_pwd_rule).toString(),
                                getText(R.string.recode_setting_off).toString(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                    }else if (!oldPwd.equals(newPwd)){
                        final HintDialog dialog = HintDialog.getInstance();
                        dialog.show(ForgetPWDActivity.this,
                                getText(R.string.dialog_hint).toString(),
                                getText(R.string.forgot_pwd_err).toString(),
                                getText(R.string.recode_setting_off).toString(),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                    }else {
                        //修改密码使用的token
                        String token = CommUtil.getSharedString(this, "token");
                        //修改密码的请求参
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);
                        params.put("appkey", getPackageName());
                        params.put("secret", "YOUR_APP_SECRET");
                        params.put("email_phone", account);
                        params.put("newp", AesCipher.encrypt(newPwd));
                        params.put("oldp", AesCipher.encrypt(oldPwd));
                        //修改密码的请求url
                        Map<String, String> url = new HashMap<>();
                        url.put("url", "http://server.example/user/forgetpwd.html");
                        new HttpTask(handler, 5).execute(url, params);
                    }
                    break;

                case R.id.rl_parent:
                    // The window token can be null when the layout is not attached to a window;
                    // the keyboard is hidden only when a token exists.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()){
                        IBinder iBinder = parentLayout.getWindowToken();
                        if (iBinder != null){
                            imm.hideSoftInputFromWindow(iBinder, 0);
                        }
                    }
                    break;

                case R.id.tv_hide:
                    // Revealing an empty field is refused with a toast, and the return skips the
                    // tag toggle.
                    if(loginPwdInput.getText().toString().length() == 0) {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_pwd_empt));
                        return;
                    }

                    // The tag holds the visibility state, 0 for masked and 1 for plain text, and
                    // it must already hold a value whose string form parses as an integer. The
                    // icon and the transformation method are swapped together so that they stay in
                    // step.
                    if(Integer.parseInt(loginPwdToggle.getTag().toString()) == 0) {
                        loginPwdToggle.setTag(1);
                        loginPwdToggle.setBackgroundResource(R.mipmap.add_hidepwd_icon);
                        loginPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        loginPwdToggle.setTag(0);
                        loginPwdToggle.setBackgroundResource(R.mipmap.add_showpwd_icon);
                        loginPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;

                case R.id.tv_hidenew:
                    if(newPwdInput.getText().toString().length() == 0) {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_pwd_empt));
                        return;
                    }

                    // Uses the same tag scheme as the login password toggle, applied to the new
                    // password field.
                    if(Integer.parseInt(newPwdToggle.getTag().toString()) == 0) {
                        newPwdToggle.setTag(1);
                        newPwdToggle.setBackgroundResource(R.mipmap.add_hidepwd_icon);
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        newPwdToggle.setTag(0);
                        newPwdToggle.setBackgroundResource(R.mipmap.add_showpwd_icon);
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;

                case R.id.tv_hideold:
                    if(oldPwdInput.getText().toString().length() == 0) {
                        ToastUtil.showToast(ForgetPWDActivity.this, getString(R.string.login_pwd_empt));
                        return;
                    }

                    // Uses the same tag scheme as the login password toggle, applied to the old
                    // password field.
                    if(Integer.parseInt(oldPwdToggle.getTag().toString()) == 0) {
                        oldPwdToggle.setTag(1);
                        oldPwdToggle.setBackgroundResource(R.mipmap.add_hidepwd_icon);
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }else{
                        oldPwdToggle.setTag(0);
                        oldPwdToggle.setBackgroundResource(R.mipmap.add_showpwd_icon);
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView installs the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_pwd);
        //沉浸式状态栏
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));
        // The screen always opens in the code-request state, so the first back press closes it.
        inChangePwdMode = false;
        // Both methods look up views, so they depend on setContentView above. init sets up the
        // toolbar, and bindViews wires the inputs and listeners.
        init();
        bindViews();
    }
}
