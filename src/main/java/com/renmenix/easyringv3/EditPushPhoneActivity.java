/*
 * Runs a two-page flow for changing or adding a push phone number or email. When the caller passes
 * an old value, the user first has a verification code sent to it and checks it. The user then
 * enters a new account, requests a code for it, confirms that code and submits. Every request goes
 * through HttpTask tagged with a message code, and every reply comes back to the one handler,
 * which parses the JSON status with Gson and moves the flow on. The shared fields stage, codeSent,
 * sid and account carry the state between clicks and replies. initViews must run first because it
 * reads the intent extras every later step uses.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;

import java.util.HashMap;
import java.util.Map;

public class EditPushPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The second code button and the sure button belong to the second page, while nextButton
     * belongs to the first page.
     */
    private Button nextButton,getVfCodeButton,getVfCodeButtonAgain,sureButton;
    private TextView oldMsgView, tipView, titleView;
    private LinearLayout changePwdLayout, vfCodeLayout;
    /**
     * newPwdInput holds the new phone or email, since onClick reads account from it, and
     * confirmVfCodeInput holds the code sent to that new account.
     */
    private EditText vfCodeInput, confirmVfCodeInput, newPwdInput;

    /**
     * Set true only when the server reports a code sent, and cleared after a first-page check
     * succeeds; the next and sure buttons check a code only while it is true.
     */
    private boolean codeSent = false;
    /**
     * Message code 1 is the countdown tick, so these request codes start at 2 and must not reuse
     * 1.
     */
    private final static int GET_VF_CODE = 2;
    private final static int CHECK_VF_CODE = 3;
    private final static int SUBMIT_NEW_ACCOUNT = 4;
    private final static int GET_EMAIL_OR_PHONE = 5;
    private CountdownLoadingDialog loadingDialog;

    /**
     * mode is read from the "mode" extra, and any value other than "phone" follows the email
     * branches; sid comes from the send-code reply and is needed by checkVfCode.
     */
    private String mode,sid; //phone or email
    private String oldMsg,account;
    /**
     * pushPhoneId defaults to 0 when the extra is absent and is sent as phoneId in phone
     * submissions.
     */
    private int pushPhoneId;
    /**
     * phones holds numbers already added, and onClick compares the new account against it to
     * refuse duplicates.
     */
    private String[] phones;

    /**
     * initViews sets stage to 2 straight away when there is no old value to verify.
     */
    private int stage = 1;// edit stage, 1:input vfcode; 2:input account

    /**
     * This field is static, so its value is shared by every instance of this activity; it is reset
     * to 60 when a countdown finishes and when a code for a new account is requested.
     */
    private static int countdown = 60;
    /**
     * The handler is created during activity construction, so replies and ticks are processed on
     * the main thread and may touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick lowers the count and shows it: the first tick arrives 1 s after a
                    // send and shows "59s", and ticks repeat every second until the count reaches
                    // 0, which restores the label and resets it to 60.
                    countdown--;
                    // On the first page the countdown is shown on the old-account button; on the
                    // second page it is shown on the button for the new account.
                    if(stage == 1){
                        getVfCodeButton.setText(countdown + "s");
                        if (countdown > 0) {
                            Message message = handler.obtainMessage(1);
                            handler.sendMessageDelayed(message, 1000);
                            // The button stays disabled while counting, so the user cannot request
                            // another code before the 60 seconds end.
                            getVfCodeButton.setEnabled(false);
                        } else {
                            getVfCodeButton.setEnabled(true);
                            getVfCodeButton.setText(R.string.get_vf_code);
                            countdown = 60;
                        }
                    }else {
                        getVfCodeButtonAgain.setText(countdown+"s");
                        if (countdown > 0) {
                            Message message = handler.obtainMessage(1);
                            handler.sendMessageDelayed(message, 1000);
                        } else {
                            getVfCodeButton.setEnabled(true);
                            getVfCodeButton.setText(R.string.get_vf_code);
                            getVfCodeButtonAgain.setText(R.string.get_vf_code);
                            countdown = 60;
                        }
                    }
                    break;
                case GET_VF_CODE: {// when get vfcode from server
                    // The dialog opened by the request is closed first and nulled, so the next
                    // request creates a fresh one.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    // A null reply body is reported as a system error, and no status is read from
                    // it.
                    if (obj != null) {
                        Gson gson = new Gson();
                        // A TypeToken is needed so that Gson keeps the generic String data type,
                        // which erasure would otherwise lose.
                        GsonResultBean<String> ret = gson.fromJson(obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = ret.getStatus();
                        if ("0".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, "验证码已发送，请注意查收");
                            codeSent = true;
                            // The sid from the data field is kept so that checkVfCode can send it
                            // back with the entered code.
                            sid = (String)ret.getData();// get sid for later check
                            // Pending ticks are removed before a new chain starts; without this, a
                            // second send during a countdown would run two chains and count down
                            // twice as fast.
                            handler.removeMessages(1);
                            Message message = handler.obtainMessage(1);
                            handler.sendMessageDelayed(message, 1000);
                        } else if ("-2".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.phone_number_wrong));
                        } else if ("-3".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.get_verify_code_too_frequent));
                        } else if ("-4".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.email_or_phone_invalid));
                        }
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
                case CHECK_VF_CODE: {// when get result of check vfcode
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    if (obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> ret = gson.fromJson(obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = ret.getStatus();
                        if ("-6".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_invalid));
                        } else if ("-7".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_over_time));
                        } else if ("0".equals(status)) {// right vfcode,go ahead
                            // A success on the first page switches to the second page and clears
                            // codeSent, so the user must request a new code for the new account. A
                            // success on the second page submits the value typed there.
                            if(stage == 1){
                                showChangePwdPage();// enter change pwd page
                                codeSent = false;
                            }else {
                                // The new value is read again from the input when the reply
                                // arrives, and a blank value is refused before any submission.
                                String newPwd = newPwdInput.getText().toString();
                                if (!newPwd.trim().equals("")) {
                                    submitNewAccount(newPwd);// do submit the operation
                                }else {
                                    com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.phone_empt));
                                }
                            }
                        } else if ("-2".equals(status) || "-3".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.verification_code_overdue));
                        } else if ("-4".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.verification_code_error));
                        }
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
                case SUBMIT_NEW_ACCOUNT: {// when get result of submit new account
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    if (obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> ret = gson.fromJson(obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = ret.getStatus();
                        // Success reports RESULT_OK to the calling screen and closes this one; any
                        // other status shows the server's error text.
                        if ("0".equals(status)) {// success
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, "编辑成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, ret.getError());
                        }
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.system_error_please_connect_system_managers));
                    }
                }
                break;
                case GET_EMAIL_OR_PHONE: {// when get email or phone account check result from server
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    Object obj = msg.obj;
                    if (obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> ret = gson.fromJson(obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = ret.getStatus();
                        // Status "-3" from the account check leads on to requesting a code for the
                        // current account in the current mode.
                        if ("-3".equals(status)) {// get vfcode
                            requestVfCode(account,mode);
                        }else if ("-2".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.email_or_phone_invalid));
                        }else if ("-3".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.the_phone_or_email_can_use));
                        }else if ("-4".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.the_user_has_been_existed));
                        }else if ("-5".equals(status)) {
                            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.the_email_or_phone_is_invalid));
                        }
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.sys_err));
                    }
                }
                break;
            }
            // The base handleMessage runs after every case, including unknown message codes.
            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views, reads the intent extras and decides which page the flow starts on.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        vfCodeLayout = (LinearLayout) findViewById(R.id.ll_get_vfcode);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_chang_pwd);

        // Clicks on next, both code buttons and sure all go to this activity's onClick.
        findViewById(R.id.btn_next).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        oldMsgView = (TextView) findViewById(R.id.tv_old_msg);
        tipView = (TextView) findViewById(R.id.tv_tishi);
        getVfCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
        getVfCodeButtonAgain = (Button) findViewById(R.id.btn_get_vfcode1);
        sureButton = (Button) findViewById(R.id.btn_sure);
        vfCodeInput = (EditText) findViewById(R.id.et_vfcode_in);
        confirmVfCodeInput = (EditText) findViewById(R.id.et_vfcode1);
        newPwdInput = (EditText) findViewById(R.id.et_new_pwd);

        getVfCodeButtonAgain.setOnClickListener(this);
        getVfCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        mode = getIntent().getStringExtra("mode");
        oldMsg = getIntent().getStringExtra("msg");
        pushPhoneId = getIntent().getIntExtra("pushPhoneId",0);
        phones = getIntent().getStringArrayExtra("phones");

        // An empty old value, or one equal to the unbind label, means there is nothing to verify,
        // so the code page is hidden and the flow starts on the second page.
        if(TextUtils.isEmpty(oldMsg)| getString(R.string.unbind).equals(oldMsg)){// there is no old email or phone
            vfCodeLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            codeSent = false;
            stage = 2;
            if(mode.equals("phone")){// add phone
                titleView.setText(R.string.input_phone);
                tipView.setText(R.string.input_phoe_tip);
            }else{ // add email
                titleView.setText(R.string.input_email);
                tipView.setText(R.string.input_email_tip);
            }
        }else {
            // With an old value the first page stays visible and shows that value after a confirm
            // label chosen by mode.
            if (mode.equals("phone")) {// change phone
                titleView.setText(R.string.change_phone);
                oldMsgView.setText(getString(R.string.comfirm_old_phone) + oldMsg);
                tipView.setText(R.string.comfirm_push_phone_tip);
            } else { // change email
                titleView.setText(R.string.change_email);
                oldMsgView.setText(getString(R.string.comfirm_old_email) + oldMsg);
                tipView.setText(R.string.comfirm_old_email_tip);
            }
        }
    }

    /* submit account to server */
    private void submitNewAccount(String newAccount) {
        // Both branches send the stored token. Phone mode sends phoneId together with the account
        // field as new_phone, while email mode sends the argument as email, each to its own
        // endpoint.
        loadingDialog = new CountdownLoadingDialog(EditPushPhoneActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        String token = CommUtil.getPrefString(EditPushPhoneActivity.this, "token");
        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        if(mode.equals("phone")){// edit phone
            paramsMap.put("phoneId",String.valueOf(pushPhoneId));
            paramsMap.put("new_phone",account);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("url", "https://api.service.example/notify/edit/pushphone.html");
            new HttpTask(handler, SUBMIT_NEW_ACCOUNT).execute(urlMap, paramsMap);
        }else{
            paramsMap.put("email", newAccount);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("url", "https://api.service.example/user/modemail.html");
            new HttpTask(handler, SUBMIT_NEW_ACCOUNT).execute(urlMap, paramsMap);
        }
    }

    /* check vfcode right or not */
    private void checkVfCode(String vfCode) {
        // An empty code is refused locally and no request is made.
        if (TextUtils.isEmpty(vfCode)) {
            com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_input));
        } else {
            loadingDialog = new CountdownLoadingDialog(EditPushPhoneActivity.this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("appkey", getPackageName());
            paramsMap.put("secret", "YOUR_APP_SECRET");
            paramsMap.put("vfcode", vfCode);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("url", "https://api.service.example/user/check_vfcode.html");
            Map<String, String> idMap = new HashMap<>();
            // The sid goes in a third map passed to HttpTask together with the URL and the form
            // parameters.
            idMap.put("sid", sid);
            new HttpTask(handler, CHECK_VF_CODE).execute(urlMap, paramsMap,idMap);
        }
    }

    /* request vfCode from background */
    private void requestVfCode(String account, String mode) {
        // Nothing is sent when either value is null, for example when no "msg" extra was supplied.
        if (account == null || mode == null) {
            return;
        }
        // Email maps to type "4" and phone to "2"; any other mode leaves type null.
        String type = null;
        if ("email".equals(mode)) {
            type = "4";
        } else if ("phone".equals(mode)) {
            type = "2";
        }
        // Each request opens a loading dialog, which the matching handler case closes.
        loadingDialog = new CountdownLoadingDialog(EditPushPhoneActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("email_phone", account);
        paramsMap.put("type", type);
        paramsMap.put("lang", DateUtil.getLanguage(EditPushPhoneActivity.this));
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", "https://api.service.example/user/getvfcode.html");
        new HttpTask(handler, GET_VF_CODE).execute(urlMap, paramsMap);
    }

    /**
     * Slides the code page out and the second page in at the same time.
     */
    private void showChangePwdPage() {// change passward step, step into change pwd page from vfcode page
        final Animation rightIn = AnimationUtils.loadAnimation(EditPushPhoneActivity.this, R.anim.anim_right_to_left_in);
        final Animation rightOut = AnimationUtils.loadAnimation(EditPushPhoneActivity.this, R.anim.anim_right_to_left_out);
        vfCodeLayout.startAnimation(rightOut);
        rightOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The incoming page is made visible and animated as soon as the outgoing animation
                // starts, so both pages move together.
                changePwdLayout.setVisibility(View.VISIBLE);
                changePwdLayout.startAnimation(rightIn);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The code page is removed from layout only after its exit animation ends, so it
                // stays drawn while it slides out.
                vfCodeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_vfcode: {
                // On the first page the code goes to the old value passed in by the caller.
                requestVfCode(oldMsg, mode);
            }
            break;
            case R.id.btn_get_vfcode1: {
                // The new account must pass the phone or the email check before anything else
                // happens; an invalid value shows the account-rule toast and returns.
                account = newPwdInput.getText().toString();
                if (!InputValidator.isPhoneNumber(account) && !InputValidator.isEmail(account)) {
                    com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.login_account_rule));
                    return;
                }else {
                    // stage and countdown are set before the duplicate check, so later ticks
                    // update the second-page button.
                    stage = 2;
                    countdown = 60;
                    // check account if is there
                    boolean isbinded = false;
                    // The list is scanned for an exact string match. For example, if phones is
                    // {"13800000000"} and the input is the same number, a toast is shown and no
                    // code is requested.
                    if(phones != null && phones.length > 0){
                        for (String phone:phones){
                            if(phone.equals(account)){
                                isbinded = true;
                                break;
                            }
                        }
                    }
                    if(!isbinded){
                        requestVfCode(account,mode);
                    }else{
                        com.renmenix.easyringv3.util.ToastUtil.showToast(this,"此手机号已被添加过");
                    }

                }
            }
            break;
            case R.id.btn_next: {
                // When no code has been sent, the toast differs: an empty input gets the
                // invalid-code message, and a filled input gets the timed-out message.
                if (codeSent) {// code has been sent before
                    checkVfCode(vfCodeInput.getText().toString());
                } else {
                    if (TextUtils.isEmpty(vfCodeInput.getText().toString())) {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_invalid));
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_over_time));
                    }
                }
            }
            break;
            case R.id.btn_sure: {
                // The account is read and validated again here, because the user may have edited
                // it after requesting the code.
                account = newPwdInput.getText().toString();
                if (InputValidator.isPhoneNumber(account) || InputValidator.isEmail(account)) {
                    if (codeSent) {// code has been sent before
                        // The code checked here comes from the confirm field, and a success in
                        // stage 2 leads to submitNewAccount.
                        checkVfCode(confirmVfCodeInput.getText().toString());
                    } else {
                        com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.vf_code_invalid));
                    }
                } else {
                    com.renmenix.easyringv3.util.ToastUtil.showToast(EditPushPhoneActivity.this, getString(R.string.login_account_rule));
                }
            }
            break;
            default: {
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up its views.
        setContentView(R.layout.activity_chang_phone_number);
        initViews();
    }
}
