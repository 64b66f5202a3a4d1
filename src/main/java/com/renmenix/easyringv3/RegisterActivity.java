/*
 * Runs the sign-up screen: the user enters a phone number or email, a password and a verification
 * code, then registers and is logged in. Every network call goes through HttpTask with a message
 * code, and every reply reaches messageHandler, which branches on that code and chains the next
 * call: the account check (1) leads to the code request (2), and the code check (6) leads to
 * registration (3). A successful registration triggers login (5), which stores the user and opens
 * MainActivity. The session id returned with the code is kept in sessionId and sent as the "sid"
 * header on the code check and registration calls, so both rely on a code having been requested
 * first. A static countdown, driven by message 4 that re-posts itself, locks the get-code button
 * between requests.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.UserInfo;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the click and focus listener of its own views, so onClick and onFocusChange
 * both dispatch on the view id.
 */
public class RegisterActivity extends AppCompatActivity implements
        OnClickListener, OnFocusChangeListener {

    private TextView hidePwdView;
    private RelativeLayout rootLayout;
    private View offsetView;

    private TextView titleView;

    private Button getCodeButton;
    private Button registerButton;
    private EditText pwdEdit;
    private EditText loginNameEdit;
    private EditText vfCodeEdit;
    private String accountName = "";
    /**
     * Stays null until a get-code reply with status "0" stores its data field here; each later
     * successful code request replaces it.
     */
    private String sessionId = null;
    /**
     * Holds at most the most recently shown dialog; response cases dismiss it and set it to null,
     * and the one shown for the code check stays open through the registration call.
     */
    private CountdownLoadingDialog loadingDialog;
    /**
     * The tag of this image stores the check box state as 0 (unchecked) or 1 (checked); onClick
     * toggles it and validateAndRequestRegister refuses to continue on 0.
     */
    private ImageView checkImage;
    private TextView protocolView;
    //提交标志
    private boolean submitted = false;

    /**
     * 初始化
     */
    private void init() {
        // The title is shown by the layout's own TextView, so the toolbar's title is blanked
        // before the toolbar replaces the action bar; the back icon simply finishes the activity.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        //设置标题
        titleView.setText(R.string.register);
        // 设置不显示程序的标题
        toolbar.setTitle("");
        //替换原来的ActionBar
        setSupportActionBar(toolbar);
        // 显示返回按钮
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // 设置返回按钮点击事件
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action_bar_back_btn
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * Needs the layout already set by setContentView, since findViewById finds nothing before
     * that; clicks of the buttons, the check image, the text views and the root go to onClick, and
     * focus changes of the three inputs go to onFocusChange.
     */
    private void bindViews() {
        hidePwdView = (TextView) findViewById(R.id.tv_hide);
        loginNameEdit = (EditText) findViewById(R.id.et_login_name);
        pwdEdit = (EditText) findViewById(R.id.et_login_pwd);
        vfCodeEdit = (EditText) findViewById(R.id.et_vfcode);
        getCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
        registerButton = (Button) findViewById(R.id.btn_reg);
        checkImage = (ImageView) findViewById(R.id.iv_check);
        getCodeButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        loginNameEdit.setOnFocusChangeListener(this);
        pwdEdit.setOnFocusChangeListener(this);
        vfCodeEdit.setOnFocusChangeListener(this);
        protocolView = (TextView) findViewById(R.id.tv_pp);
        protocolView.setOnClickListener(this);
        // Making the root clickable lets a tap outside the inputs reach the rl_parent case, which
        // hides the keyboard.
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        rootLayout.setOnClickListener(this);
        checkImage.setOnClickListener(this);
        hidePwdView.setOnClickListener(this);
    }

    //检查填写内容 并发送
    private boolean validateAndRequestRegister(String accountName, String phonePwd) {
        // Checks run in a fixed order: account (non-empty and a mobile number or an email),
        // password, code, then the check box; the first failure shows a one-button hint and
        // returns false before any request is sent.
        if (TextUtils.isEmpty(accountName) || !(InputValidator.isMobileNumber(accountName) || InputValidator.isEmail(accountName))) {
            // Kept in a final local so the anonymous listener can dismiss the same instance that
            // was shown.
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(RegisterActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.login_account_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }

                    });
            return false;
        } else if (TextUtils.isEmpty(phonePwd) || !InputValidator.isValidPassword(phonePwd)) {
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(RegisterActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.host_setting_pwd_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }

                    });
            return false;
        }else if(TextUtils.isEmpty(vfCodeEdit.getText().toString())){
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(RegisterActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.vf_code_input).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }

                    });
            return false;
        } else {
            // Reads the check box state from the image tag; 0 stops registration with a hint.
            Integer check = Integer.parseInt(checkImage.getTag().toString());
            if (check==0){
                final HintDialog hintDialog = HintDialog.getInstance();
                hintDialog.show(RegisterActivity.this,
                        getText(R.string.dialog_hint).toString(),
                        getText(R.string.register_notice).toString(),
                        getText(R.string.recode_setting_off).toString(),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                hintDialog.dismiss();
                            }

                        });
                return false;
            }
        }


        // The code is verified on its own first; the registration request is sent only from
        // handler case 6 when this check returns status "0".
        String checkVfcodeParams = vfCodeEdit.getText().toString();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", getPackageName());
        params.put("secret", "YOUR_APP_SECRET");
        params.put("vfcode", checkVfcodeParams);
        Map<String, String> url = new HashMap<String, String>();
        url.put("url", "https://server.example/user/check_vfcode.html");


        // Code 6 routes the reply to the code-check case of messageHandler.
        HttpTask httpTask = new HttpTask(messageHandler, 6);
        Map<String, String> head = new HashMap<String, String>();
        // Carries the session id from the get-code reply; it is still null if no code request
        // succeeded in this activity instance.
        head.put("sid", sessionId);
        httpTask.execute(url, params, head);
        // This dialog stays up while case 6 sends registration, and is dismissed in case 3 or in
        // case 6 on failure.
        loadingDialog = new CountdownLoadingDialog(RegisterActivity.this, getString(R.string.dialog_loading), true);
        loadingDialog.show();
        // True only means the check request was sent, not that the user was registered.
        return true;
    }

    private void checkAccount() {
        //检查帐号
        String pwd = pwdEdit.getText().toString();
        String account = loginNameEdit.getText().toString();
        // Uses the same account rule as registration, so an invalid account gets the hint dialog
        // and no request; otherwise the server is asked whether the account is free and replies to
        // case 1.
        if (TextUtils.isEmpty(account) || !(InputValidator.isMobileNumber(account) || InputValidator.isEmail(account))) {
            final HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(RegisterActivity.this,
                    getText(R.string.dialog_hint).toString(),
                    getText(R.string.login_account_rule).toString(),
                    getText(R.string.recode_setting_off).toString(),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }

                    });
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("email_phone", account);
            Map<String, String> url = new HashMap<String, String>();
            url.put("url", "https://server.example/user/checkaccount.html");
            HttpTask httpTask = new HttpTask(messageHandler, 1);
            httpTask.execute(url, params);
        }
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity, the main thread, and each case may touch views directly. Cases 1, 2, 3,
     * 5 and 6 match the codes passed to HttpTask, case 4 is the countdown tick, and a null msg.obj
     * is treated as a failed request.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 检查账号结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object checkUserObject = msg.obj;
                    if (checkUserObject != null) {
                        Gson gson = new Gson();
                        // Every reply is parsed as GsonResultBean<String>, and only its status
                        // string chooses the branch.
                        GsonResultBean<String> result = gson.fromJson(checkUserObject.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String checkUserResult = result.getStatus();
                        // For this endpoint "-3" means the account is still free, unlike the other
                        // endpoints where "0" means success.
                        if ("-3".equals(checkUserResult)) {     //用户账号可以注册
                            codeRequested = true;
                            //根据输入的mobile获取vf code
                            String loginAccount = loginNameEdit.getText().toString();
                            //获取验证码
                            Message msg1 = messageHandler.obtainMessage(4);
                            // The first tick runs after 100 ms, so the button shows "179s" almost
                            // at once and then counts down every second.
                            messageHandler.sendMessageDelayed(msg1, 100);
                            // Covers the get-code request and is dismissed when case 2 runs.
                            loadingDialog = new CountdownLoadingDialog(RegisterActivity.this, RegisterActivity.this.getString(R.string.dialog_loading), true);
                            loadingDialog.show();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("email_phone", loginAccount);
                            params.put("type", "0");  //0, 注册
                            params.put("cst_no", "EasyRingV3");
                            params.put("lang", DateUtil.getLanguageCode(RegisterActivity.this));

                            Map<String, String> url = new HashMap<String, String>();
                            url.put("url", "https://server.example/user/getvfcode.html");
                            HttpTask httpTask = new HttpTask(messageHandler, 2);
                            httpTask.execute(url, params);

                        } else {
                            // Any other status ends the flow here; each known status shows its own
                            // toast and an unmatched status shows nothing.
                            codeRequested = false;
                            // 平台错误
                            if ("-1".equals(checkUserResult)) {
                                ToastUtil.show(RegisterActivity.this,
                                        getString(R.string.platform_error));
                            }
                            //手机或邮箱号未被注册，可以使用
                            else if ("-3".equals(checkUserResult)) {
                                ToastUtil.show(RegisterActivity.this,
                                        getString(R.string.the_phone_or_email_can_use));
                            }//用户账号已被注册
                            else if ("-4".equals(checkUserResult)) {
                                ToastUtil.show(RegisterActivity.this,
                                        getString(R.string.the_user_has_been_existed));
                            }//手机或邮箱号非法
                            else if ("-5".equals(checkUserResult)) {
                                ToastUtil.show(RegisterActivity.this,
                                        getString(R.string.the_email_or_phone_is_invalid));
                            }
                        }

                    } else {
                        // A null body means the HTTP call itself failed.
                        ToastUtil.show(RegisterActivity.this,
                                getString(R.string.http_request_failed));
                    }
                    break;
                case 2: // 获取验证码结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object getVfCodeResp = msg.obj;
                    if (getVfCodeResp != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> result = gson.fromJson(getVfCodeResp.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String getVFCodeResult = result.getStatus();
                        if ("0".equals(getVFCodeResult)) {
                            // The data field of a successful reply is the session id later sent as
                            // the "sid" header.
                            sessionId = result.getData();
                            ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.verification_code_sended));
                        }//手机违规
                        else if ("-2".equals(getVFCodeResult)) {
                            ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.phone_number_wrong));
                        }//频繁请求
                        else if ("-3".equals(getVFCodeResult)) {
                            ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.get_verify_code_too_frequent));
                        }//非法手机或邮箱
                        else if ("-4".equals(getVFCodeResult)) {
                            final HintDialog hintDialog = HintDialog.getInstance();
                            hintDialog.show(RegisterActivity.this,
                                    getText(R.string.dialog_hint).toString(),
                                    RegisterActivity.this.getString(R.string.email_or_phone_invalid),
                                    getText(R.string.recode_setting_off).toString(),
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            hintDialog.dismiss();
                                        }

                                    });
                        }

                    } else {
                        // A null body here gets a general system error toast.
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.sys_err));
                    }
                    break;
                case 4: // 倒计时刷新
                    // countdown is static, so it is shared by every instance of this activity and
                    // survives recreation; it is decremented before display, so starting from 180
                    // the first label is "179s".
                    countdown--;
                    getCodeButton.setText(countdown + "s");
                    if (countdown > 0) {
                        // 延迟1秒后再刷新
                        Message msg1 = messageHandler
                                .obtainMessage(4);
                        messageHandler.sendMessageDelayed(msg1, 1000);
                        // Re-disabled on each tick so the button stays locked until the count
                        // ends.
                        getCodeButton.setEnabled(false);
                    } else {
                        // Example: at 1 the decrement gives 0, "0s" is set, and this branch at
                        // once re-enables the button, restores its label and resets to 180 for the
                        // next request.
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(RegisterActivity.this
                                .getString(R.string.get_vf_code));
                        countdown = 180;
                    }
                    break;
                case 3: // 注册结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        // Also dismisses the dialog that has stayed open since the code check.
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object regResultObject = msg.obj;
                    if (regResultObject == null) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.http_request_failed));
                        break;
                    }
                    // Logs the raw registration reply at error level under the class tag.
                    Log.e("RegisterActivity", "USER_REG_CODE :" + regResultObject.toString());
                    Gson gson = new Gson();
                    GsonResultBean<String> result = gson.fromJson(regResultObject.toString(), new TypeToken<GsonResultBean<String>>() {
                    }.getType());
                    String reg_checkError = result.getStatus();
                    //注册成功
                    if ("0".equals(reg_checkError)) {
                        // Logs in with the account and password still in the input fields, so a
                        // change to them after submitting changes what login sends.
                        login();
                    }
                    //验证码过期
                    else if ("-2".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.verification_code_overdue));
                    }
                    //验证码错误
                    else if ("-3".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.verification_code_invalid));
                    }
                    //用户名非法
                    else if ("-4".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.user_name_invalid));
                    }
                    //密码非法
                    else if ("-5".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.password_invalid));
                    }
                    //邮箱非法
                    else if ("-6".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.email_invalid));
                    }
                    //手机非法
                    else if ("-7".equals(reg_checkError)) {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.phone_is_invalid));
                    }
                    break;
                case 6: // 校验验证码结果
                    // The loading dialog is left open on success, because the registration call
                    // made here is still pending.
                    Object respObj = msg.obj;
                    if (respObj != null) {
                        Gson respGson = new Gson();
                        GsonResultBean<String> respBean = respGson.fromJson(respObj.toString(), new TypeToken<GsonResultBean<String>>() {
                        }.getType());
                        String checkError = respBean.getStatus();
                        Log.i("aaaa", "reg resp:" + respObj.toString() + "--checkError:" + checkError);
                        if ("0".equals(checkError)) {
                            String loginAccount = loginNameEdit.getText().toString();
                            String phonePwd = pwdEdit.getText().toString();
                            String vfCode = vfCodeEdit.getText().toString();
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("appkey", getPackageName());
                            params.put("secret", "YOUR_APP_SECRET");
                            params.put("name", loginAccount);
                            // The password is encrypted with AesCipher before sending, while the
                            // account and code go as plain parameters.
                            params.put("pwd", AesCipher.encrypt(phonePwd));
                            params.put("vfcode", vfCode);
                            Map<String, String> url = new HashMap<String, String>();
                            url.put("url", "https://server.example/user/reg.html");
                            // Code 3 routes the registration reply to the case above.
                            HttpTask httpTask = new HttpTask(messageHandler, 3);
                            Map<String, String> head = new HashMap<String, String>();
                            // Sends the same session id used for the code check.
                            head.put("sid", sessionId);
                            httpTask.execute(url, params, head);
                        }else {
                            // On any non-zero status the pending dialog is closed; "-2" and "-3"
                            // are both reported as an expired code, "-4" as a wrong code, and
                            // other statuses show nothing.
                            if (loadingDialog != null){
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }

                            if ("-2".equals(checkError) || "-3".equals(checkError)){
                                ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.verification_code_overdue));
                            }else if("-4".equals(checkError)){
                                ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.verification_code_error));
                            }
                        }

                    } else {
                        // A null body closes the dialog and reports a failed request.
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.http_request_failed));
                    }

                    break;
                case 5: // 登录结果
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object loginObject = msg.obj;
                    if (loginObject != null) {
                        Log.i("aaaa", "login resp received");

                        Gson g = new Gson();
                        // For login the data field is parsed as a UserInfo object instead of a
                        // string.
                        GsonResultBean<UserInfo> r = g.fromJson(loginObject.toString(), new TypeToken<GsonResultBean<UserInfo>>() {
                        }.getType());
                        String userLoginError = r.getStatus();

                        if ("0".equals(userLoginError)) {
                            UserInfo user = r.getData();
                            // The user's fields are copied into static fields of CommUtil, where
                            // they outlive this activity.
                            CommUtil.tempString = user.getId();
                            CommUtil.cachedString = user.getPhone();
                            CommUtil.storedString = user.getEmail();
                            CommUtil.draftString = user.getPwd();
                            CommUtil.noteString = user.getIp();
                            // The formatted user name is later passed to MainActivity as the
                            // nickname extra.
                            CommUtil.pendingString = InputValidator.formatUserName(user.getUsername());
                            String token = user.getToken();
                            // The token is stored as a persistent string preference under the key
                            // "token".
                            CommUtil.setStringPref(RegisterActivity.this, "token", token);
                            // The phone number is saved as user_name first; if it is empty the
                            // email overwrites it. Example: phone "" has length 0, so the email
                            // becomes the saved user_name.
                            InputValidator.saveString(RegisterActivity.this, "user_name",
                                    CommUtil.cachedString);
                            if (CommUtil.cachedString.length() == 0) {
                                InputValidator
                                        .saveString(RegisterActivity.this,
                                                "user_name",
                                                CommUtil.storedString);
                            }
                            goToMain(CommUtil.pendingString);
                        }//用户名或密码错误
                        else if ("-2".equals(userLoginError)) {
                            ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.user_name_or_password_invalid));
                        } else {
                            ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.login_failed));
                        }

                    } else {
                        ToastUtil.show(RegisterActivity.this, RegisterActivity.this.getString(R.string.http_request_failed));
                    }
                    break;
                default:
                    break;
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

    /**
     * Opens MainActivity with the nickname, fades between screens, and sets RESULT_OK so a caller
     * that started this screen for a result sees success; finishing keeps Back from returning to
     * sign-up.
     */
    private void goToMain(String Nickname) {
        Intent i = new Intent(RegisterActivity.this, MainActivity.class);
        i.putExtra("nickname", Nickname);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
        setResult(RESULT_OK);
        RegisterActivity.this.finish();
    }


    /**
     * Only rejects a blank account or password here; the full format checks already ran before
     * registration. The encrypted password is sent and the reply goes to case 5.
     */
    private void login() {

        String loginAccount = loginNameEdit.getText().toString();
        String phonePwd = pwdEdit.getText().toString();
        //检测输入是否合法
        if (loginAccount.trim().equals("")) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.login_account_rule));
            return;
        } else if (phonePwd.trim().equals("")) {
            ToastUtil.show(RegisterActivity.this, getString(R.string.host_setting_pwd_rule));
            return;
        }
        // Written before the request is sent, so this preference is set even if login then fails.
        CommUtil.setStringPref(RegisterActivity.this, "loignUse", "ic");
        // Shown for the login call and dismissed in case 5.
        loadingDialog = new CountdownLoadingDialog(RegisterActivity.this, getString(R.string.dialog_loading), true);
        loadingDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", getPackageName());
        params.put("secret", "YOUR_APP_SECRET");
        params.put("name", loginAccount);
        params.put("pwd", AesCipher.encrypt(phonePwd));
        Map<String, String> url = new HashMap<String, String>();
        url.put("url", "https://server.example/user/login.html");
        HttpTask httpTask = new HttpTask(messageHandler, 5);
        httpTask.execute(url, params);
    }

    /**
     * Sets submitted, which any input losing focus clears again; the return value of
     * validateAndRequestRegister is ignored because every outcome is reported through dialogs or
     * the handler.
     */
    private void submitRegister() {
        String loginAccount = loginNameEdit.getText().toString();
        submitted = true;

        String pwd = pwdEdit.getText().toString();
        validateAndRequestRegister(loginAccount, pwd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏窗口标题
        setContentView(R.layout.register_activity);

        //设置透明状态栏，并为指定视图留出偏移
        StatusBarUtil.setTranslucentForImageView(RegisterActivity.this, 0, offsetView = findViewById(R.id.view_need_offset));
        // init sets up the toolbar and bindViews wires the inputs; both look up views in the
        // layout set above.
        init();
        bindViews();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_vfcode:
                // Both network buttons check connectivity first and only show a toast when no
                // network is available.
                if (InputValidator.isNetworkAvailable(RegisterActivity.this)) {
                    //获取验证码（发请求）
                    checkAccount();
                } else {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.net_work_err));
                }
                break;
            case R.id.btn_reg:
                if (InputValidator.isNetworkAvailable(RegisterActivity.this)) {
                    submitRegister();
                } else {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.net_work_err));
                }
                break;
            case R.id.iv_check:
                // Toggles the tag between 0 and 1 and swaps the icon to match; only the tag is
                // read during validation.
                int check = Integer.parseInt(checkImage.getTag().toString());
                if (check==0){
                    checkImage.setTag(1);
                    checkImage.setImageResource(R.mipmap.select_signup);
                }else {
                    checkImage.setTag(0);
                    checkImage.setImageResource(R.mipmap.noselect_signup);
                }
                break;
            case R.id.tv_pp:
                // Tapping this text opens Product_Introduction.
                Intent intent = new Intent(this,Product_Introduction.class);
                startActivity(intent);
                break;
            case R.id.tv_hide:
                // With an empty password the toggle does nothing but show a toast, so the tag and
                // icon stay unchanged.
                if (pwdEdit.getText().toString().length() == 0) {
                    ToastUtil.show(RegisterActivity.this, getString(R.string.login_pwd_empt));
                    return;
                }
                // Tag 0 means the password is masked: switching to HideReturnsTransformationMethod
                // shows it in plain text, and PasswordTransformationMethod masks it again.
                int isHide = Integer.parseInt(hidePwdView.getTag().toString());
                if (isHide == 0) {
                    hidePwdView.setTag(1);
                    //密码显示
                    hidePwdView.setBackgroundResource(R.mipmap.add_hidepwd_icon);
                    HideReturnsTransformationMethod method = HideReturnsTransformationMethod
                            .getInstance();
                    pwdEdit.setTransformationMethod(method);
                } else {
                    hidePwdView.setTag(0);
                    hidePwdView.setBackgroundResource(R.mipmap.add_showpwd_icon);
                    PasswordTransformationMethod method2 = PasswordTransformationMethod
                            .getInstance();
                    pwdEdit.setTransformationMethod(method2);
                }
                break;
            case R.id.rl_parent:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard only when the input method is active for this window.
                if (imm.isActive()) {
                    //如果开启
                    IBinder parentBinder = rootLayout.getWindowToken();
                    // The window token is null while the root view is not attached to a window, so
                    // the hide call is skipped then.
                    if (null != parentBinder) {
                        imm.hideSoftInputFromWindow(parentBinder, 0);//强制隐藏键盘
                    }
                }
                break;
            default:
                break;

        }

    }

    /**
     * Static, so a countdown started in one instance continues in the next and the button label
     * follows the shared value.
     */
    private static int countdown = 180;
    /**
     * Set by the account-check reply: true when the account is free and a code is requested, false
     * otherwise.
     */
    private static boolean codeRequested = false;

    @Override
    public void onFocusChange(View view, boolean isForcFocus) {
        // Only focus loss matters; leaving any of the three inputs clears submitted.
        if (!isForcFocus) {
            switch (view.getId()) {
                case R.id.et_login_name:
                    submitted = false;
                    break;
                case R.id.et_login_pwd:
                    submitted = false;
                    break;
                case R.id.et_vfcode:
                    submitted = false;
                    break;
                default:
                    break;
            }
        }
    }
}
