/*
 * Runs the sign-in screen. It checks the account and password, sends them through a background
 * HttpTask, and gets the reply back on messageHandler, which stores the session and opens
 * MainActivity. Third-party sign-ins supply a nickname and open id to registerThirdParty, whose
 * reply also arrives on messageHandler. The message code given to each HttpTask (3 for password
 * login, 5 for third-party registration) selects the branch in handleMessage, so each pair must
 * stay matched. onCreate also asks for any listed permission the user has not yet granted.
 */
package com.renmenix.easyringv3;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.bean.UserInfo;
import com.renmenix.easyringv3.storage.SharedPrefs;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.login.BaseLoginHelper;
import com.renmenix.easyringv3.login.GooglePlusLogin;
import com.renmenix.easyringv3.login.UserInfo2;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.renmenix.easyringv3.wxapi.WxAuthHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, BaseLoginHelper.LoginCallback {
    private TextView pwdToggle;
    private TextView registerLink;
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private CountdownLoadingDialog loadingDialog;
    private TextView forgetPwdLink;
    private String deviceModel = null;
    private RelativeLayout rootLayout;
    /**
     * Static, so it outlives this activity instance. It is set just before each registerThirdParty
     * call and read back in the code-5 branch as the display name handed to MainActivity.
     */
    public static String nickname="";
    /**
     * Built with the no-argument Handler constructor, so it is bound to the thread that creates
     * the activity, the main thread. That lets handleMessage dismiss dialogs, show toasts and
     * start activities directly. Codes -1, 0 and 4 carry a third-party nickname, 3 carries the
     * password-login reply and 5 the registration reply.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            int msgId = message.what;
            Object result = message.obj;

            // For code -1 the message object is the nickname itself, and the open id comes from
            // the "wx_open_id" preference.
            if (msgId == -1) {
                nickname = result.toString();
                String openId = WxAuthHelper.getPref(LoginActivity.this,"wx_open_id");
                registerThirdParty(nickname,openId);
            } else if (msgId == 0) {
                JSONObject json = (JSONObject) result;
                if (json.has("nickname")) {
                    try {
                        nickname = json.getString("nickname");
                        String openId = InputValidator.readStringPref(LoginActivity.this, "qq_open_id", "");
                        registerThirdParty(nickname,openId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (msgId == 1) {
                Bitmap avatar = (Bitmap) result;
            } else if (msgId == 2) {
            } else if (msgId == 3) {
                // The dialog is closed before parsing, so the spinner goes away whatever the
                // outcome. The reference is cleared only if the dialog was still showing.
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }

                // A null object means the request produced no response body, so the HTTP-failure
                // toast is shown instead of parsing.
                if (result != null) {
                    Log.i("aaaa","login resp received");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic argument at runtime,
                    // which lets Gson build a UserInfo for the data field rather than a map.
                    GsonResultBean<UserInfo> respResult = gson.fromJson(result.toString(), new TypeToken<GsonResultBean<UserInfo>>() {
                    }.getType());
                    String status = respResult.getStatus();
                    // Status "0" is success and "-2" is bad credentials. Any other status gets the
                    // generic login-failed toast.
                    if ("0".equals(status)) {
                        UserInfo user = (UserInfo) respResult.getData();
                        // The returned user fields are copied into CommUtil static fields, where
                        // they stay after this activity finishes. The username is stored encoded.
                        CommUtil.tempString = user.getId();
                        CommUtil.cachedString = user.getPhone();
                        CommUtil.storedString = user.getEmail();
                        CommUtil.draftString = user.getPwd();
                        CommUtil.noteString = user.getIp();
                        CommUtil.pendingString = InputValidator.encodeValue(user.getUsername());
                        String code = user.getToken();

                        CommUtil.setStringPref(LoginActivity.this, "token", code);

                        InputValidator.writeStringPref(LoginActivity.this, "user_name", CommUtil.cachedString);
                        if (CommUtil.cachedString.length() == 0) {
                            InputValidator.writeStringPref(LoginActivity.this, "user_name", CommUtil.storedString);
                        }

                        InputValidator.writeStringPref(LoginActivity.this, "issynspush", "");
                        // The encoded username becomes the nickname extra for MainActivity.
                        openMainActivity(CommUtil.pendingString);
                    } else {
                        if ("-2".equals(status)) {
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.user_name_or_password_invalid));
                        } else {
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.login_failed));
                        }
                    }
                } else {
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.http_request_failed));
                }
            } else if (msgId == 4) {
                nickname = result.toString();
                String openId = InputValidator.readStringPref(LoginActivity.this, "wb_uid", "");
                registerThirdParty(nickname,openId);
            } else if (msgId == 5) {
                // The code-5 reply's data is a string map that can hold "pwd" and "token".
                if (result != null) {
                    Gson gson = new Gson();
                    GsonResultBean<Map<String, String>> respResult = gson.fromJson(result.toString(), new TypeToken<GsonResultBean<Map<String, String>>>() {
                    }.getType());

                    String status = respResult.getStatus();
                    if ("0".equals(status)) {
                        String pwd = (String) ((Map<?, ?>) respResult.getData()).get("pwd");
                        String token = (String) ((Map<?, ?>) respResult.getData()).get("token");

                        // The token is stored even when empty. Only a non-empty token moves on to
                        // MainActivity, so status "0" with an empty token leaves the user on this
                        // screen with no message.
                        CommUtil.setStringPref(LoginActivity.this, "token", token);
                        if (!TextUtils.isEmpty(token)) {
                            // openMainActivity calls finish, but finish does not stop this method,
                            // so the CommUtil fields below are still cleared.
                            openMainActivity(nickname);
                            CommUtil.tempString = "";
                            CommUtil.cachedString = "";
                            CommUtil.storedString = "";

                        }
                    } else {
                        // "-2" and "-3" get separate toasts. Any other non-zero status shows
                        // nothing.
                        if ("-2".equals(status)) {
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.user_name_invalid));
                        }

                        if ("-3".equals(status)) {
                            ToastUtil.showToast(LoginActivity.this, getString(R.string.password_invalid));
                        }
                    }
                } else {
                    ToastUtil.showToast(LoginActivity.this, getString(R.string.sys_err));
                }
            }
        }
    };

    /**
     * Builds two maps for HttpTask: one holding only the URL, the other the form fields. Code 5
     * routes the reply to the registration branch of messageHandler. The package name is sent as
     * the appkey.
     */
    private void registerThirdParty(String thirdPartyName,String openId) {
        String regUrl = "https://service.example/user/third_reg.html";

        Map<String, String> reqPairs = new HashMap<String, String>();
        reqPairs.put("appkey", this.getPackageName());
        reqPairs.put("secret", "APP_SECRET_PLACEHOLDER");
        reqPairs.put("name", thirdPartyName);
        reqPairs.put("openid", openId);

        Map<String, String> taskPairs = new HashMap<String, String>();
        taskPairs.put("url", regUrl);

        new HttpTask(messageHandler, 5).execute(new Map[]{taskPairs, reqPairs});
    }

    /**
     * Created in onCreate with this activity as its callback, so results come back through
     * onSuccess and onError. It is disconnected in onDestroy.
     */
    GooglePlusLogin socialLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_activity);

        deviceModel = Build.MODEL;

        SharedPrefs.putFlag(Boolean.FALSE);

        // Created before initViews wires up the button whose click calls socialLogin.connect.
        socialLogin = new GooglePlusLogin(this, this);
        initViews();

        // strings collects the permission constants actually passed to requestPermissions.
        // requestPermissionList collects readable labels alongside them.
        List<String> requestPermissionList = new ArrayList<>();
        List<String> strings = new ArrayList<>();

        if (collectUngrantedPermission(strings, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissionList.add("Write External Storage");
        }
        // READ_PHONE_STATE is asked for only on API 28 (Android P) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (collectUngrantedPermission(strings, Manifest.permission.READ_PHONE_STATE)) {
                requestPermissionList.add("Read Phone State");
            }
        }
        if (collectUngrantedPermission(strings, Manifest.permission.RECORD_AUDIO)) {
            requestPermissionList.add("Record Audio");
        }
        if (collectUngrantedPermission(strings, Manifest.permission.CAMERA)) {
            requestPermissionList.add("Camera");
        }

        // The request is made only when at least one permission is missing. Its result comes back
        // under request code 200.
        if (strings.size() > 0) {
            String[] permissions = strings.toArray(new String[strings.size()]);
            ActivityCompat.requestPermissions(this, permissions, 200);
        }
    }

    /**
     * Adds the permission to the list and returns true when it is not granted, so the caller can
     * record a label in the same step.
     */
    private boolean collectUngrantedPermission(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);

            return true;
        }

        return false;
    }

    private void initViews() {
        pwdToggle = findViewById(R.id.tv_hide);
        registerLink = findViewById(R.id.tv_mesg2);
        loginButton = findViewById(R.id.btn_login);
        accountInput = findViewById(R.id.et_login_name);
        passwordInput = findViewById(R.id.et_login_pwd);
        // Prefills the account box with the "user_name" preference saved by an earlier sign-in. It
        // is empty on first run.
        accountInput.setText(InputValidator.readStringPref(this, "user_name", ""));
        registerLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        pwdToggle.setOnClickListener(this);
        forgetPwdLink = findViewById(R.id.tv_forget_pwd);
        forgetPwdLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, ForgetPWDActivity.class));
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.rl_parent);
        // Tapping the background routes to onClick, which hides the soft keyboard.
        rootLayout.setOnClickListener(this);
        findViewById(R.id.btn_google_login).setOnClickListener(this);
    }

    /**
     * The login screen is finished so the back key from MainActivity does not return here. A fade
     * replaces the default transition.
     */
    private void openMainActivity(String displayName) {
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.putExtra("nickname", displayName);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LoginActivity.this.finish();
    }

    /**
     * Checks run in order: the account must be a phone number or an email address, then the
     * password must pass isValidPassword. Each failure shows a hint dialog and returns before the
     * keyboard is touched or any request is built.
     */
    private void attemptLogin() {
        String userName = accountInput.getText().toString();
        String userPwd = passwordInput.getText().toString();
        if (!InputValidator.isPhoneNumber(userName) && !InputValidator.isEmailAddress(userName)) {
            HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(LoginActivity.this, LoginActivity.this.getText(R.string.dialog_hint).toString(), LoginActivity.this.getText(R.string.login_account_rule).toString(), LoginActivity.this.getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                public void onClick(View view) {
                    hintDialog.dismiss();
                }
            });

            return;
        }

        if (!InputValidator.isValidPassword(userPwd)) {
            HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(LoginActivity.this, LoginActivity.this.getText(R.string.dialog_hint).toString(), LoginActivity.this.getText(R.string.host_setting_pwd_rule).toString(), LoginActivity.this.getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                public void onClick(View view) {
                    hintDialog.dismiss();
                }
            });

            return;
        }

        // Hides the keyboard before the loading dialog appears. The window token is null if the
        // layout is not attached, and then nothing is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            IBinder token = rootLayout.getWindowToken();
            if (token != null) {
                inputMethodManager.hideSoftInputFromWindow(token, 0);
            }
        }

        CommUtil.setStringPref(this, "loignUse", "ic");
        // Kept in a field so the code-3 branch can dismiss it when the reply arrives.
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();

        String loginUrl = "https://service.example/user/login.html";
        Map<String, String> reqPairs = new HashMap<String, String>();
        reqPairs.put("appkey", this.getPackageName());
        reqPairs.put("secret", "APP_SECRET_PLACEHOLDER");
        reqPairs.put("name", userName);
        // The password goes into the request only after passing through AesCipher.encrypt.
        reqPairs.put("pwd", AesCipher.encrypt(userPwd));

        Map<String, String> taskPairs = new HashMap<String, String>();
        taskPairs.put("url", loginUrl);

        // Code 3 must match the login-reply branch of messageHandler.
        new HttpTask(messageHandler, 3).execute(new Map[]{taskPairs, reqPairs});
    }

    /**
     * Writes with apply, which updates the in-memory preferences at once and saves to disk in the
     * background. That is why onSuccess can read "profile_name" back on the very next line.
     */
    private void saveSocialProfile(UserInfo2 profile) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("user_authenticated", true);
        editor.putString("user_social", profile.getPlatform());
        editor.putString("profile_name", profile.getDisplayName());
        editor.putString("profile_email", profile.getAccountName());
        editor.putString("profile_image", profile.getImageUrl());
        editor.putString("profile_cover", profile.getCoverUrl());
        editor.apply();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mesg2:
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);

                break;
            case R.id.btn_login:
                // The connectivity check runs first, so attemptLogin never starts a request while
                // offline.
                if (InputValidator.isNetworkAvailable(this)) {
                    attemptLogin();
                } else {
                    ToastUtil.showToast(this, getString(R.string.net_work_err));

                }
                break;
            case R.id.tv_hide:
                // An empty password shows a toast instead of toggling. Otherwise the toggle's tag
                // holds the state, 0 masked and 1 visible, and each click flips the tag, the icon
                // and the transformation together.
                if (passwordInput.getText().toString().length() == 0) {
                    ToastUtil.showToast(this, getString(R.string.login_pwd_empt));

                } else if (Integer.parseInt(pwdToggle.getTag().toString()) == 0) {
                    pwdToggle.setTag(1);
                    pwdToggle.setBackgroundResource(R.mipmap.add_hidepwd_icon);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwdToggle.setTag(0);
                    pwdToggle.setBackgroundResource(R.mipmap.add_showpwd_icon);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_google_login:
                socialLogin.connect();
                break;
            case R.id.rl_parent:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    IBinder token = rootLayout.getWindowToken();
                    if (token != null) {
                        imm.hideSoftInputFromWindow(token, 0);
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When registration finishes with RESULT_OK, this screen closes as well. Any other result
        // leaves it open.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();

                return;
            }
        }
    }

    @Override
    public void onSuccess(UserInfo2 profile) {
        saveSocialProfile(profile);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        String thirdPartyName = prefs.getString("profile_name", "facebook");
        nickname = profile.getDisplayName();
        InputValidator.writeStringPref(LoginActivity.this, "user_name", thirdPartyName);
        registerThirdParty(thirdPartyName,profile.getUserId());
    }

    @Override
    public void onError(String msg) {
        // The message from the helper is not shown; the user always sees the same fixed toast.
        ToastUtil.showToast(this, getString(R.string.login_third_err));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the key is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the connect call made from the Google button. It runs on every destroy,
        // whether or not a connection was ever made.
        socialLogin.disconnect();
    }
}
