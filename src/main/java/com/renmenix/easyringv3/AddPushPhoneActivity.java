/*
 * Adds a push phone number in three network steps that all report back to one handler. First it
 * requests a verification code for the typed number, then it checks the code the user enters, and
 * last it registers the number. Each step fills parameter maps, shows a loading dialog and runs an
 * HttpTask whose reply reaches handleMessage under that step's message code. The code-request
 * reply stores the server's sid and the number the code was sent to. The check step sends that sid
 * back and, on success, adds the stored number; after a successful add the activity returns
 * RESULT_OK and finishes.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.commutil.DateUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for both buttons, so every button action goes through onClick.
 */
public class AddPushPhoneActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText vfcodeEdit;
    private Button getVfcodeButton;
    private Button sureButton;

    private CountdownLoadingDialog loadingDialog;
    /**
     * Session id taken from a successful code request; it stays null until then, and checkVfcode
     * sends whatever it holds.
     */
    private String sid;
    /**
     * Number of the latest code request, saved before the request runs so the reply can pair it
     * with the returned sid.
     */
    private String requestedPhone;
    /**
     * Number that the current sid belongs to; this value, not the edit field, is what gets added,
     * so editing the field after a code arrives does not change which number is registered.
     */
    private String sidPhone;

    /**
     * Request codes handed to HttpTask and matched in handleMessage to tell which request a reply
     * answers.
     */
    private final int MSG_GET_VFCODE = 0;
    private final int MSG_CHECK_VFCODE = 1;
    private final int MSG_ADD_PHONE = 2;

    /**
     * Numbers already added, read from the "phones" extra; it may be null, and then no duplicate
     * check is made.
     */
    private String[] phones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_push_phone);
        phones = getIntent().getStringArrayExtra("phones");
        initToolbar();
        initViews();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_new_phone);
        vfcodeEdit = (EditText) findViewById(R.id.et_vfcode);
        getVfcodeButton = (Button) findViewById(R.id.btn_get_vfcode);
        sureButton = (Button) findViewById(R.id.btn_sure);
        getVfcodeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Checks the entered code locally, then posts it with the app key, secret and sid; the reply
     * arrives under MSG_CHECK_VFCODE.
     */
    private void checkVfcode() {
        String vfcode = vfcodeEdit.getText().toString();
        if (vfcode != null && CommUtil.isValidVfcode(vfcode)){
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
            Map<String, String> parameter = new HashMap<>();
            parameter.put("appkey", getPackageName());
            parameter.put("secret", "YOUR_APP_SECRET");//APP密码
            parameter.put("vfcode", vfcode);
            Map<String, String> urlMap = new HashMap<>();
            urlMap.put("url", "http://api.doorbell.example/user/check_vfcode.html");
            Map<String, String> sidMap = new HashMap<>();
            sidMap.put("sid", sid);
            // Unlike the other two requests, this one passes a third map that carries the sid
            // apart from the form parameters.
            HttpTask httpTask = new HttpTask(handler, MSG_CHECK_VFCODE);
            httpTask.execute(urlMap, parameter, sidMap);
        }else {
            ToastUtil.showToast(this, "请输入有效的验证码");
        }

    }

    /**
     * Registers the number using the login token saved in preferences; only the handler calls
     * this, after a code check succeeds.
     */
    private void addPushPhone(String phone) {
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> parameter = new HashMap<>();
        String token = CommUtil.getPreference(this, "token");
        parameter.put("token", token);
        parameter.put("phone", phone);
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", "http://api.doorbell.example/notify/add/pushphone.html");
        HttpTask httpTask = new HttpTask(handler, MSG_ADD_PHONE);
        httpTask.execute(urlMap, parameter);
    }

    /**
     * Rejects invalid numbers and numbers already in phones before asking the server to send a
     * code; the duplicate test is an exact string match, so a number written with different
     * formatting passes it.
     */
    private void requestVfcode() {
        String phone = phoneEdit.getText().toString();
        if (phone != null && CommUtil.isValidPhone(phone)){
            boolean isExisting = false;
            if (phones != null && phones.length > 0){
                for (String p : phones){
                    if (p.equals(phone)){
                        isExisting = true;
                        break;
                    }
                }
            }
            if (!isExisting){
                // Each request replaces loadingDialog, and the handler dismisses whichever dialog
                // is current when a reply comes.
                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
                loadingDialog.show();
                Map<String, String> parameter = new HashMap<>();
                parameter.put("email_phone", phone);
                parameter.put("type", "2");
                parameter.put("lang", DateUtil.getLanguage(this));
                Map<String, String> urlMap = new HashMap<>();
                urlMap.put("url", "http://api.doorbell.example/user/getvfcode.html");
                // Overwritten by every new request; the handler copies it into sidPhone only when
                // the reply reports success.
                requestedPhone = phone;
                HttpTask httpTask = new HttpTask(handler, MSG_GET_VFCODE);
                httpTask.execute(urlMap, parameter);
            }else {
                ToastUtil.showToast(this, "此手机号已被添加过");
            }
        }else {
            ToastUtil.showToast(this, "请输入有效的手机号");
        }

    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("新增推送手机号");
        // The toolbar's own title is cleared so that only the custom title view shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //返回按钮
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in initViews reach this switch.
        switch (view.getId()){
            case R.id.btn_get_vfcode:
                requestVfcode();
                break;
            case R.id.btn_sure:
                checkVfcode();
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so replies are handled there
     * and can update views and show toasts directly. Each case first closes and clears the loading
     * dialog, then reads msg.obj as JSON; a null reply shows the request-failed text in the first
     * two cases.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Map<String, String> map = null;
            switch (msg.what){
                case MSG_GET_VFCODE:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null){
                        Log.i("TT123456", "vfcode_obj == " + msg.obj.toString());
                        Gson gson = new Gson();
                        // The reply is parsed as a flat string map; "status" equal to "0" means
                        // success, any other status shows the server's "error" text, and an empty
                        // object counts as a failed request.
                        map = gson.fromJson(msg.obj.toString(), new TypeToken<Map<String, String>>(){}.getType());
                        if (map != null && map.size() > 0){
                            if (map.containsKey("status") && "0".equals(map.get("status"))){
                                // On success the "data" field holds the sid used by the later code
                                // check.
                                sid = map.get("data");
                                sidPhone = requestedPhone;
                                ToastUtil.showToast(AddPushPhoneActivity.this, "验证码已发送，请注意查收");

                            }else {
                                ToastUtil.showToast(AddPushPhoneActivity.this, map.get("error"));
                            }
                        }else {
                            ToastUtil.showToast(AddPushPhoneActivity.this, getString(R.string.http_request_failed));
                        }
                    }else{
                        ToastUtil.showToast(AddPushPhoneActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                case MSG_CHECK_VFCODE:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    if (msg.obj != null){
                        Log.i("TT123456", "vfcode_obj == " + msg.obj.toString());
                        Gson gson = new Gson();
                        map = gson.fromJson(msg.obj.toString(), new TypeToken<Map<String, String>>(){}.getType());
                        if (map != null && map.size() > 0){
                            if (map.containsKey("status") && "0".equals(map.get("status"))){
                                // Locks the number field once the code is accepted, then adds
                                // sidPhone, the number the code was sent to.
                                phoneEdit.setEnabled(false);
                                addPushPhone(sidPhone);
                            }else {
                                ToastUtil.showToast(AddPushPhoneActivity.this, map.get("error"));
                            }
                        }else {
                            ToastUtil.showToast(AddPushPhoneActivity.this, getString(R.string.http_request_failed));
                        }
                    }else{
                        ToastUtil.showToast(AddPushPhoneActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                case MSG_ADD_PHONE:
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // If the add reply is null, the only effect is that the dialog has already
                    // been closed.
                    if (msg.obj != null){
                        Log.i("TT123456", "add_phone_obj == " + msg.obj.toString());
                        Gson gson = new Gson();
                        // This reply goes into GsonResultBean instead of a map; status "0" sets
                        // RESULT_OK for the caller and closes the screen, and other statuses show
                        // the bean's error text.
                        GsonResultBean<String> bean = gson.fromJson(msg.obj.toString(),
                                new TypeToken<GsonResultBean<String>>(){}.getType());
                        if (bean != null){
                            if ("0".equals(bean.getStatus())){
                                ToastUtil.showToast(AddPushPhoneActivity.this, "添加成功");
                                setResult(RESULT_OK);
                                finish();
                            }else {
                                ToastUtil.showToast(AddPushPhoneActivity.this, bean.getError());
                            }
                        }else {
                            ToastUtil.showToast(AddPushPhoneActivity.this, getString(R.string.http_request_failed));
                        }
                    }
                    break;
            }
        }
    };

}
