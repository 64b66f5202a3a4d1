/*
 * Runs a two-step flow for replacing the notification phone number, driven by one Handler that
 * receives HttpTask replies and its own countdown ticks. In step one the user enters the current
 * number and asks for a code (reply what 2). A successful request stores sessionId, sets codeSent
 * and starts a 60-second countdown (what 1). Next verifies the code (what 3), and on success the
 * first panel slides out and the second slides in. In the second panel, requesting a code sets
 * step to 2, and Sure verifies the second code. That success posts the intent data, the old number
 * and the new number (what 4), and status "0" finishes the activity. The fields step, codeSent,
 * sessionId, phone and countdown carry state between these callbacks.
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

import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotifyNumberChangeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Seconds left before another code can be requested. It is static, so every instance shares
     * it; it returns to 60 when a countdown ends or a second-step code is requested.
     */
    private static int countdown = 60;
    private TextView titleText;
    private EditText notifyNumberEdit;
    private Button getVfCodeButton;
    private String phone;
    private String account;
    /**
     * Set only when a code request succeeds and cleared on moving to the second panel, so each
     * step's verify button needs a code requested in that step.
     */
    private boolean codeSent = false;
    /**
     * This is the data returned by a successful code request. checkVfCode sends it as "sid" so the
     * server can match the entered code.
     */
    private String sessionId;
    /**
     * This is the "data" extra from the starting intent, passed unchanged as the first field of
     * the number update.
     */
    private String intentData;
    /**
     * Step 1 means the current-number panel and 2 the new-number panel. It chooses which button
     * the countdown updates and what a successful code check does.
     */
    private int step = 1;
    private Button nextButton;
    private LinearLayout getVfCodeLayout;
    private LinearLayout changePwdLayout;
    private TextView oldMsgText;
    private TextView tipText;
    private EditText vfCodeEdit1;
    private EditText vfCodeEdit;
    private EditText accountEdit;
    private Button sureButton;
    private Button getVfCodeButton1;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick lowers the count, then shows it and schedules the next tick one second
                // later. Starting from 60, the first tick shows "59s"; after the 60th tick the
                // count is 0, the button is enabled again and the count resets.
                case 1: // 倒计时
                    countdown--;
                    if (step == 1) {
                        getVfCodeButton.setText(countdown + "s");
                        if (countdown > 0) {
                            handler.sendMessageDelayed(handler.obtainMessage(1),
                                    1000);
                            getVfCodeButton.setEnabled(false);
                        } else {
                            getVfCodeButton.setEnabled(true);
                            getVfCodeButton.setText(R.string.get_vf_code);
                            countdown = 60;
                        }
                    } else {
                        getVfCodeButton1.setText(countdown + "s");
                        if(countdown>0){
                            handler.sendMessageDelayed(handler.obtainMessage(1),
                                    1000);
                            getVfCodeButton1.setEnabled(false);
                        }else{
                            getVfCodeButton.setEnabled(true);
                            getVfCodeButton1.setEnabled(true);
                            getVfCodeButton.setText(R.string.get_vf_code);
                            getVfCodeButton1.setText(R.string.get_vf_code);
                            countdown = 60;
                        }
                    }
                    break;
                case 2: // 发送验证码返回
                    if (msg.obj != null) {
                        Gson gson = new Gson();
                        GsonResultBean resultBean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        String status = resultBean.getStatus();
                        if ("0".equals(status)) {
                            codeSent = true;
                            // Keeps the returned data for the later check request; then starts
                            // ticking.
                            sessionId = (String) resultBean.getData();
                            // 开启倒计时
                            Message timeMsg = handler.obtainMessage(1);
                            // The button is disabled only on the first tick, so it stays clickable
                            // for this first second.
                            handler.sendMessageDelayed(timeMsg, 1000); // 一秒钟之后发送
                        } else if ("-2".equals(status)) {
                            ToastUtil.showToast(
                                    NotifyNumberChangeActivity.this,
                                    getString(R.string.phone_number_wrong));
                        } else if ("-3".equals(status)) {
                            ToastUtil.showToast(
                                    NotifyNumberChangeActivity.this,
                                    getString(R.string.get_verify_code_too_frequent));
                        } else if ("-4".equals(status)) {
                            ToastUtil.showToast(
                                    NotifyNumberChangeActivity.this,
                                    getString(R.string.email_or_phone_invalid));
                        }
                    } else {
                        ToastUtil.showToast(NotifyNumberChangeActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 3: // 验证验证码返回
                    if(msg.obj != null){
                        Gson gson = new Gson();
                        GsonResultBean resultBean = gson.fromJson(msg.obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        String status = resultBean.getStatus();
                        if("0".equals(status)){
                            // In step 1 a valid code moves to the second panel, and codeSent is
                            // cleared so the new number must get its own code.
                            if(step == 1){
                                switchToNewPhoneStep();
                                codeSent = false;
                            }else{
                                // In step 2 a valid code triggers the update with the number typed
                                // in the second panel.
                                String newNumber = accountEdit.getText().toString();
                                if(!newNumber.trim().equals("")){
                                    // phone is the number entered in step 1, sent as the old
                                    // number.
                                    updateNotifyPhone(intentData, phone, newNumber);
                                }
                                else
                                    ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.phone_empt));
                            }
                        }else if("-2".equals(status) || "-3".equals(status)){
                            ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.verification_code_overdue));
                        }else if("-4".equals(status)){
                            ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.verification_code_error));
                        }
                    }else {
                        ToastUtil.showToast(NotifyNumberChangeActivity.this, getString(R.string.sys_err));
                    }
                    break;
                case 4: // 修改通知号码返回
                    if(msg.obj != null){
                        try {
                            // This reply is read with JSONObject rather than Gson. A parse failure
                            // is only printed, so the user sees no message.
                            JSONObject obj = new JSONObject(msg.obj.toString());
                            if(obj.has("status")){
                                String status = obj.getString("status");
                                if(status != null){
                                    if("0".equals(status)){
                                        ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.host_setting_success));
                                        finish();
                                    }else if("-42".equals(status)){
                                        ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.notify_change_old_err));
                                    }else {
                                        ToastUtil.showToast(NotifyNumberChangeActivity.this,getString(R.string.host_setting_fail));
                                    }
                                }else {
                                    ToastUtil.showToast(NotifyNumberChangeActivity.this, getString(R.string.sys_err));
                                }

                            }else{
                                ToastUtil.showToast(NotifyNumberChangeActivity.this, getString(R.string.sys_err));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getVfCodeLayout = (LinearLayout)findViewById(R.id.ll_get_vfcode);
        changePwdLayout = (LinearLayout)findViewById(R.id.ll_chang_pwd);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        oldMsgText = (TextView)findViewById(R.id.tv_old_msg);
        tipText = (TextView)findViewById(R.id.tv_tishi);
        getVfCodeButton = (Button) findViewById(R.id.btn_get_vfcode);
        getVfCodeButton1 = (Button) findViewById(R.id.btn_get_vfcode1);
        sureButton = (Button)findViewById(R.id.btn_sure);
        vfCodeEdit = (EditText)findViewById(R.id.et_vfcode_in);
        vfCodeEdit1 = (EditText)findViewById(R.id.et_vfcode1);
        accountEdit = (EditText)findViewById(R.id.et_new_pwd);
        getVfCodeButton1.setOnClickListener(this);
        getVfCodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        titleText.setText(R.string.notify_change_title);
        notifyNumberEdit = (EditText) findViewById(R.id.et_notify_number);
    }

    /**
     * Posts the intent data with the old and new numbers; the reply comes back as what 4.
     */
    private void updateNotifyPhone(String data, String oldphone, String newphone){
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("data", data);
        paramMap.put("oldphone", oldphone);
        paramMap.put("newphone", newphone);

        Map<String, String> rulMap = new HashMap<String, String>();
        rulMap.put("url", "http://push.service-two.example/cloudservice/updatenotifyphone.html");

        HttpTask httpTask = new HttpTask(handler, 4);
        httpTask.execute(rulMap, paramMap);
    }
    
    /**
     * An empty code returns before any request is made. Otherwise the request sends the package
     * name as appkey, the code and, in a third map, sessionId as sid. The reply comes back as what
     * 3.
     */
    private void checkVfCode(String vfCode){
    	if(TextUtils.isEmpty(vfCode)){
			ToastUtil.showToast(this, getString(R.string.vf_code_input));
    		return ;
    	}
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("appkey", this.getPackageName());
        paramMap.put("secret", "YOUR_APP_SECRET");
        paramMap.put("vfcode", vfCode);
        Map<String, String> rulMap = new HashMap<String, String>();
        rulMap.put("url", "http://app.service-one.example/user/check_vfcode.html");
        Map<String, String> map = new HashMap<String, String>();
        map.put("sid", sessionId);
        HttpTask httpTask = new HttpTask(handler, 3);
        httpTask.execute(rulMap, paramMap, map);
    }

    private void sendVfCode(String input){
            // Only phone numbers pass here, so an input accepted elsewhere as an email is still
            // rejected at this point.
            if (!InputValidator.isPhoneNumber(input)) {
                ToastUtil.showToast(NotifyNumberChangeActivity.this, getString(R.string.phone_rule));
                return;
            }
            if (null != input) {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("email_phone", input);
                // Requests a code of type "2" in the language from DateUtil.getLanguage; the reply
                // comes back as what 2.
                paramMap.put("type", "2");
                paramMap.put("lang", DateUtil.getLanguage(NotifyNumberChangeActivity.this));
                Map<String, String> rulMap = new HashMap<String, String>();
                rulMap.put("url", "http://app.service-one.example/user/getvfcode.html");
                HttpTask httpTask = new HttpTask(handler, 2);
                httpTask.execute(rulMap, paramMap);
            }
    }
    
    private void switchToNewPhoneStep(){
    	// Cancels pending step-1 countdown ticks; the count itself is reset when the second code
    	// is requested.
    	handler.removeMessages(1);
    	Animation in = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_in);
    	final Animation out = AnimationUtils.loadAnimation(this, R.anim.anim_right_to_left_out);
    	getVfCodeLayout.startAnimation(out);
    	out.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
		    	// The second panel is made visible as the first starts leaving, so the two slide
		    	// animations run together.
		    	changePwdLayout.setVisibility(View.VISIBLE);
		    	changePwdLayout.startAnimation(in);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The first panel is removed only after its exit animation ends, so it stays
				// visible while sliding out.
				getVfCodeLayout.setVisibility(View.GONE);
			}
		});
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_vfcode:
                // Saved in a field because a later step-2 success sends it as the old number.
                phone = notifyNumberEdit.getText().toString();
                if(TextUtils.isEmpty(phone))
                    ToastUtil.showToast(this,getString(R.string.phone_empt));
                else
                    sendVfCode(phone);
                break;
            case R.id.btn_get_vfcode1:
                account = accountEdit.getText().toString();
                if (!InputValidator.isPhoneNumber(account) && !InputValidator.isEmail(account)) {
                    ToastUtil.showToast(this, getString(R.string.login_account_rule));
                    return;
                } else {
                    // step is set before sending so the countdown ticks drive the second button.
                    // The count is reset because the step-1 countdown may have been cut off
                    // partway through.
                    step = 2;
                    countdown = 60;
                    sendVfCode(account);
                }
                break;
            case R.id.btn_next:
                // Without a successful code request the code is not checked. An empty field shows
                // one message and a filled one shows another.
                if(codeSent){
                    checkVfCode(vfCodeEdit.getText().toString());
                }else{
                    if (TextUtils.isEmpty(vfCodeEdit.getText().toString())) {
                        ToastUtil.showToast(this,getString(R.string.vf_code_invalid));
                    } else {
                    	ToastUtil.showToast(this,getString(R.string.vf_code_over_time));
                    }
                }
                break;
            case R.id.btn_sure:
                account = accountEdit.getText().toString();
                // The new account is checked again here because it may have been edited after the
                // second code was requested.
                if(!InputValidator.isPhoneNumber(account) && !InputValidator.isEmail(account)){
                    ToastUtil.showToast(this,getString(R.string.login_account_rule));
                    return;
                }
                if(codeSent) {
                    checkVfCode(vfCodeEdit1.getText().toString());
                }else{
                    ToastUtil.showToast(this,getString(R.string.vf_code_invalid));
                }
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_notify_number);
       // Read before initViews; a missing extra leaves it null, and null is what the update
       // request would then send.
       intentData = getIntent().getStringExtra("data");
        initViews();
    }
}
