/*
 * Changes the phone number or email bound to the account in two steps; the intent extra "mode"
 * picks phone ("phone") or email, and "msg" carries the old contact. With an old contact, step 1
 * sends a code to it and checks that code, then slides to the second layout. Step 2 checks that
 * the new contact is not already bound, sends it a code, checks that code and submits the change.
 * It returns RESULT_OK with the mode and the new contact. Each request runs in an HttpTask that
 * reports to messageHandler under what codes 2 to 5, while code 1 ticks a 180 second countdown.
 * The handler and the click code share step, codeSent, codeContact, sid, inputContact and
 * loadingDialog.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.HintDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改手机号或邮箱
 */
public class PhoneNumberChangeActivity extends AppCompatActivity implements View.OnClickListener {

    private Button nextButton;
    private EditText vfCodeInput;
    private EditText newVfCodeInput;
    private EditText newContactInput;
    private Button getCodeButton;
    private Button getCodeButton1;
    private TextView oldMsgText;
    private TextView tipText;
    private TextView titleText;
    private Button sureButton;
    private LinearLayout getVfCodeLayout;
    private LinearLayout changePwdLayout;

    /**
     * Taken from the "msg" extra; empty or the unbind string means there is nothing to verify
     * first.
     */
    private String oldContact;
    /**
     * Contact of the latest action; the buttons overwrite it, and handler case 3 resets it to
     * codeContact before submitting.
     */
    private String inputContact;
    /**
     * From the "mode" extra; "phone" picks the phone texts and endpoint, and any other value is
     * handled as email.
     */
    private String mode;
    /**
     * Session id from the data of a successful code request; checkVfCode sends it in a separate
     * map.
     */
    private String sid;

    /**
     * Set by a successful code request and cleared when step 1 finishes, so btn_sure refuses to
     * check until a code has gone to the new contact.
     */
    private boolean codeSent = false;

    /**
     * The contact that the last successful code request went to.
     */
    private String codeContact;

    /**
     * Holds at most one dialog; handler cases dismiss it and set it to null so it is not dismissed
     * twice.
     */
    private CountdownLoadingDialog loadingDialog = null;

    /**
     * Static, so the value outlives the activity; it goes back to 180 only when a countdown hits
     * zero or btn_get_vfcode1 is pressed.
     */
    private static int countdown = 180;
    /**
     * 1 while the old contact is verified, 2 for the new one; it picks which button shows the
     * countdown and what a verified code leads to.
     */
    private int step = 1;

    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //重新发送验证码
                case 1:
                    // Each tick lowers the count by one; starting from 180, the first tick shows
                    // "179s" and the 180th, one second apart, reaches 0.
                    countdown--;
                    if (step == 1) {
                        getCodeButton.setText(countdown + "s");
                        // While time remains, the next tick is queued and the button stays
                        // disabled so no new code can be requested.
                        if (countdown > 0) {
                            Message message = messageHandler.obtainMessage(1);
                            messageHandler.sendMessageDelayed(message, 1000);
                            getCodeButton.setEnabled(false);
                        } else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(R.string.get_vf_code);
                            // Restored so the next request counts down the full 180 seconds.
                            countdown = 180;
                        }
                    } else {
                        // In step 2 the countdown text goes on the new-contact button instead.
                        getCodeButton1.setText(countdown + "s");
                        if (countdown > 0) {
                            Message message = messageHandler.obtainMessage(1);
                            messageHandler.sendMessageDelayed(message, 1000);
                        } else {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(R.string.get_vf_code);
                            getCodeButton1.setText(R.string.get_vf_code);
                            countdown = 180;
                        }
                    }
                    break;
                //获取验证码
                case 2:
                    Object js = msg.obj;
                    // Dismissed before the reply is checked, so failed and null replies also close
                    // the dialog.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (js != null) {
                        Gson gson = new Gson();
                        GsonResultBean<String> result = gson.fromJson(js.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String status = result.getStatus();
                        // Status "0" is success; any status not tested below falls through with no
                        // message.
                        if ("0".equals(status)) {
                            codeSent = true;
                            // Remembering the contact here means later edits to the input field do
                            // not change which contact gets submitted.
                            codeContact = inputContact;
                            sid = result.getData();
                            Message message = messageHandler.obtainMessage(1);
                            // A 1 ms delay starts the countdown almost at once instead of one
                            // second later; a countdown still running is replaced.
                            messageHandler.removeMessages(1);
                            messageHandler.sendMessageDelayed(message, 1);
                        } else if ("-2".equals(status)) {
                            ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.login_account_rule));
                        } else if ("-3".equals(status)) {
                            ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.get_verify_code_too_frequent));
                        } else if ("-4".equals(status)) {
                            ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.login_account_rule));
                        }
                    } else {
                        // A null obj is treated as a failed request.
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                //验证验证码正确否
                case 3:
                    Object jsonobj = msg.obj;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (jsonobj == null) {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.http_request_failed));
                        break;
                    }
                    Log.e("PhoneNumbe", "CHECK_VFCODE js:" + jsonobj.toString());
                    Gson gson = new Gson();
                    GsonResultBean<String> result = gson.fromJson(jsonobj.toString(),
                            new TypeToken<GsonResultBean<String>>() {
                            }.getType());
                    String status = result.getStatus();
                    // "-6" means an invalid code and "-7" an expired one; the tests below cover
                    // "0", "-2"/"-3" and "-4".
                    if ("-6".equals(status)) {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.vf_code_invalid));
                    } else if ("-7".equals(status)) {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.vf_code_over_time));
                    } else if ("0".equals(status)) {
                        // 第一次验证了老号码，继续发送验证码到新号码进行验证
                        if (step == 1) {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            switchToPwdLayout();
                            codeSent = false;
                        } else {
                            // The contact submitted is the one the code was sent to. Blank input is
                            // refused before any request.
                            String telNum = codeContact;
                            inputContact = telNum;
                            if (telNum != null && !telNum.trim().equals("")) {
                                // The server's reply to this request comes back as message 4.
                                submitNewContact(telNum);
                                Log.e("PhoneNumbe", "执行修改手机号");
                            } else {
                                ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.phone_empt));
                            }
                        }
                    } else if ("-2".equals(status) || "-3".equals(status)) {
                        // "-2" and "-3" both show the overdue text; "-4" shows the wrong-code
                        // text.
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.verification_code_overdue));
                    } else if ("-4".equals(status)) {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.verification_code_error));
                    }
                    break;
                //提交修改后手机号
                case 4:
                    // Reply to submitNewContact. On "0" the caller receives mode and "phone_emali"
                    // set to inputContact, which case 3 set to codeContact.
                    Object data = msg.obj;
                    if (data != null) {
                        Gson gson1 = new Gson();
                        GsonResultBean<String> result1 = gson1.fromJson(data.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String stat = result1.getStatus();
                        if ("0".equals(stat)) {
                            ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.host_setting_success));
                            Intent intent = new Intent();
                            intent.putExtra("mode", mode);
                            intent.putExtra("phone_emali",inputContact);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else if ("-2".equals(stat)) {
                            ToastUtil.show(PhoneNumberChangeActivity.this,
                                    getString(R.string.system_error_please_connect_system_managers));
                        } else if ("-3".equals(stat)) {
                            // "-2" shows a system error and "-3" an expired token; other statuses
                            // show nothing.
                            ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_token_overdue_invalid));
                        }
                    } else {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                //检查新账号是否已被绑定
                case 5:
                    // Reply to the checkaccount request. Status "-3" is taken as the contact being
                    // free, so a code is requested while the checking dialog stays open until case
                    // 2 closes it.
                    Object jsObj = msg.obj;
                    if (jsObj != null) {
                        Gson gson2 = new Gson();
                        GsonResultBean<String> result2 = gson2.fromJson(jsObj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String status1 = result2.getStatus();
                        if ("-3".equals(status1)) {
                            requestVfCode(inputContact, mode);
                        } else {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // "-4" means the contact is already bound, and the message depends on
                            // whether inputContact looks like an email.
                            if ("-4".equals(status1)) {
                                if (InputValidator.isEmail(inputContact)) {
                                    ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_email_has_been_bound));
                                } else {
                                    ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.the_phone_has_been_bound));
                                }
                            } else {
                                ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.login_account_rule));
                            }
                        }
                    } else {
                        ToastUtil.show(PhoneNumberChangeActivity.this, getString(R.string.sys_err));
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Binds views and click listeners, reads the intent extras, and picks step 1 or step 2
     * depending on whether an old contact exists.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回前先隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The nested checks skip hiding when there is no input service, no focused view or
                // no window token.
                if (imm != null) {
                    if (imm.isActive() && getCurrentFocus() != null) {
                        if (getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                finish();
            }
        });

        getVfCodeLayout = (LinearLayout) findViewById(R.id.ll_get_vfcode);
        changePwdLayout = (LinearLayout) findViewById(R.id.ll_chang_pwd);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        oldMsgText = (TextView) findViewById(R.id.tv_old_msg);
        tipText = (TextView) findViewById(R.id.tv_tishi);
        getCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
        getCodeButton1 = (Button) findViewById(R.id.btn_get_vfcode1);
        sureButton = (Button) findViewById(R.id.btn_sure);
        vfCodeInput = (EditText) findViewById(R.id.et_vfcode_in);
        newVfCodeInput = (EditText) findViewById(R.id.et_vfcode1);
        newContactInput = (EditText) findViewById(R.id.et_new_pwd);

        getCodeButton1.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        // Both extras are read before the branch below; mode is dereferenced with equals, so the
        // "mode" extra has to be present.
        mode = getIntent().getStringExtra("mode");
        oldContact = getIntent().getStringExtra("msg");

        //判断老的联系方式
        if (TextUtils.isEmpty(oldContact)|getString(R.string.unbind).equals(oldContact)) {
            //当没有老的联系方式时，不需要验证
            getVfCodeLayout.setVisibility(View.GONE);
            changePwdLayout.setVisibility(View.VISIBLE);
            codeSent = false;
            // Starting at step 2 sends countdown ticks to getCodeButton1 and makes a verified code
            // lead straight to submission.
            step = 2;
            if (mode.equals("phone")) {
                //绑定手机
                titleText.setText(R.string.change_phone);
                tipText.setText(R.string.input_phoe_tip);
                newContactInput.setHint(R.string.input_phone);
            } else {
                //绑定邮箱
                titleText.setText(R.string.change_email);
                tipText.setText(R.string.input_email_tip);
                newContactInput.setHint(R.string.input_email);
            }
        } else {
            // Step 1: the old contact is shown after the confirm prompt, and the tip asks the user
            // to verify it.
            if (mode.equals("phone")) {
                titleText.setText(R.string.change_phone);
                oldMsgText.setText(getString(R.string.comfirm_old_phone) + oldContact);
                tipText.setText(R.string.comfirm_old_phone_tip);
                newContactInput.setHint(R.string.input_phone);
            } else {
                titleText.setText(R.string.change_email);
                oldMsgText.setText(getString(R.string.comfirm_old_email) + oldContact);
                tipText.setText(R.string.comfirm_old_email_tip);
                newContactInput.setHint(R.string.input_email);
            }
        }

        // 设置内容区域直接覆盖状态栏，并将状态栏设置为透明
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.view_need_offset));
    }

    /**
     * Sends the saved login token with the contact as "phone" when mode is "phone", otherwise as
     * "email", to the matching endpoint. The reply arrives as message 4.
     */
    private void submitNewContact(String contact) {
        String token = CommUtil.getStringPref(this, "token");
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        if (mode.equals("phone")) {
            params.put("phone", contact);

            Map<String, Object> map1 = new HashMap<>();
            map1.put("url", "https://service.example/user/modphone.html");

            HttpTask task = new HttpTask(messageHandler, 4);
            task.execute(map1, params);

        } else {
            params.put("email", contact);

            Map<String, Object> map1 = new HashMap<>();
            map1.put("url", "https://service.example/user/modemail.html");

            HttpTask task = new HttpTask(messageHandler, 4);
            task.execute(map1, params);
        }
    }

    /**
     * An empty code shows a toast and sends nothing. Otherwise the code goes out with the package
     * name as appkey, and sid goes in a third map, so a code requested earlier in this activity is
     * expected. The reply arrives as message 3.
     */
    private void checkVfCode(String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, getString(R.string.vf_code_input));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appkey", getPackageName());
        params.put("secret", "YOUR_APP_SECRET");
        params.put("vfcode", code);

        Map<String, Object> map1 = new HashMap<>();
        map1.put("url", "https://service.example/user/check_vfcode.html");

        Map<String, Object> map2 = new HashMap<>();
        map2.put("sid", sid);

        HttpTask task = new HttpTask(messageHandler, 3);
        task.execute(map1, params, map2);
        Log.e("PhoneNumb", "sid的值:" + sid);
    }

    private void requestVfCode(String emailOrPhone, String type) {
        // Validates the field inputContact rather than the argument; each caller sets inputContact
        // to that argument first.
        if (!InputValidator.isPhoneNumber(inputContact) && !InputValidator.isEmail(inputContact)) {

            HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.login_account_rule).toString(),
                    getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
            return;
        }

        // "email" maps to type "4" and "phone" to type "2"; any other type is sent as null.
        String typeCode = null;
        if ("email".equals(type)) {
            typeCode = "4";
        }
        if ("phone".equals(type)) {
            typeCode = "2";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email_phone", emailOrPhone);
        params.put("type", typeCode);
        params.put("cst_no", "YOUR_CST_NO");
        params.put("lang", DateUtil.getLanguageCode(this));

        Map<String, Object> map1 = new HashMap<>();
        map1.put("url", "https://service.example/user/getvfcode.html");

        // The reply arrives as message 2, where a success starts the countdown.
        HttpTask task = new HttpTask(messageHandler, 2);
        task.execute(map1, params);

        Log.e("PhoneNumberCh", "getVfCode email_phone的值:" + emailOrPhone + ",,,,,,,type的值:" + typeCode + "..........lang的值:"
                + DateUtil.getLanguageCode(this));
    }

    /**
     * Same request as requestVfCode, but it also shows a loading dialog that handler case 2
     * dismisses; btn_get_vfcode uses it for the old contact.
     */
    private void requestVfCodeWithDialog(String emailOrPhone, String type) {
        if (!InputValidator.isPhoneNumber(inputContact) && !InputValidator.isEmail(inputContact)) {
            HintDialog hintDialog = HintDialog.getInstance();
            hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.login_account_rule).toString(),
                    getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hintDialog.dismiss();
                        }
                    });
            return;
        }

        String typeCode = null;
        if ("email".equals(type)) {
            typeCode = "4";
        }
        if ("phone".equals(type)) {
            typeCode = "2";
        }
        Map<String, Object> params = new HashMap<>();
        params.put("email_phone", emailOrPhone);
        params.put("type", typeCode);
        params.put("cst_no", "YOUR_CST_NO");
        params.put("lang", DateUtil.getLanguageCode(this));

        Map<String, Object> map1 = new HashMap<>();
        map1.put("url", "https://service.example/user/getvfcode.html");

        HttpTask task = new HttpTask(messageHandler, 2);
        task.execute(map1, params);

        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Log.e("PhoneNumberCh", "getVfCode email_phone的值:" + emailOrPhone + ",,,,,,,type的值:" + typeCode + "..........lang的值:"
                + DateUtil.getLanguageCode(this));
    }

    /**
     * Slides the code layout out and the new-contact layout in. The second layout is made visible
     * when the out animation starts, and the first is set GONE only when it ends.
     */
    private void switchToPwdLayout() {
        Animation inRtoL = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
        Animation outRtoL = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
        getVfCodeLayout.startAnimation(outRtoL);
        outRtoL.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                changePwdLayout.setVisibility(View.VISIBLE);
                changePwdLayout.startAnimation(inRtoL);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getVfCodeLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                String num = vfCodeInput.getText().toString();
                // Empty codes and codes over six characters are refused: "1234567" brings up the
                // hint, while "123456" is checked.
                if (TextUtils.isEmpty(num) || num.length() > 6) {
                    HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.vf_code_input).toString(),
                            getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });
                } else {
                    checkVfCode(num);
                    // This dialog stays up until handler case 3 dismisses it.
                    loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
                    loadingDialog.show();
                }
                break;
            case R.id.btn_get_vfcode:
                // Step 1 always sends the code to the old contact taken from the intent.
                inputContact = oldContact;
                requestVfCodeWithDialog(inputContact, mode);
                break;
            case R.id.btn_get_vfcode1:
                inputContact = newContactInput.getText().toString();

                if (!InputValidator.isPhoneNumber(inputContact) && !InputValidator.isEmail(inputContact)) {
                    HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.login_account_rule).toString(),
                            getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });
                    return;
                }

                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_checking), false);
                loadingDialog.show();
                // Switching to step 2 and a full count here makes later ticks update
                // getCodeButton1 from 180. The checkaccount reply goes to case 5.
                step = 2;
                countdown = 180;

                Map<String, Object> params = new HashMap<>();
                params.put("email_phone", inputContact);

                Map<String, Object> map1 = new HashMap<>();
                map1.put("url", "https://service.example/user/checkaccount.html");

                HttpTask task = new HttpTask(messageHandler, 5);
                task.execute(map1, params);
                break;
            case R.id.btn_sure:
                // Only the format is checked here; the contact that case 3 submits is codeContact,
                // the one the code went to.
                inputContact = newContactInput.getText().toString();

                if (!InputValidator.isPhoneNumber(inputContact) && !InputValidator.isEmail(inputContact)) {
                    HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.login_account_rule).toString(),
                            getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });
                    return;
                }
                //第二次验证新号码，未发验证码之前不能验证
                if (codeSent) {
                    // No loading dialog is shown for this check; the reply still arrives as
                    // message 3.
                    checkVfCode(newVfCodeInput.getText().toString());
                } else {
                    HintDialog hintDialog = HintDialog.getInstance();
                    hintDialog.show(this,getText(R.string.dialog_hint).toString(), getText(R.string.vf_code_input).toString(),
                            getText(R.string.recode_setting_off).toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hintDialog.dismiss();
                                }
                            });
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must follow setContentView so the view lookups succeed.
        setContentView(R.layout.activity_chang_phone_number);
        initViews();
    }


}
