/*
 * Runs a screen for changing the user's nickname and sending the new name to the server. The edit
 * field starts with the "nick_name" intent extra. The toolbar's OK action checks the text and
 * passes it to submitNickName, which starts an HttpTask whose reply comes back to resultHandler
 * with what 1. The nickName field is the shared state: it is set before the request and read again
 * when a success reply arrives, so the accepted name can be returned to the caller with result
 * code 13.
 */
package com.renmenix.easyringv3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

public class NickNameChangeActivity extends AppCompatActivity {

    private EditText nickNameEdit;
    private View offsetView;
    /**
     * Set in onOptionsItemSelected before the request starts and read by resultHandler on success,
     * so it always holds the text that was sent, untrimmed.
     */
    private String nickName;


    /**
     * Receives HttpTask replies on the main thread; msg.obj carries the raw response body, which
     * is converted to text before parsing.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // 修改昵称返回
                    if (msg.obj != null) {
                        Gson gson=new Gson();
                        GsonResultBean resultBean=null;
                        try {
                            // A malformed body makes fromJson throw. That is turned into null so
                            // it is reported as a system error below rather than ending the
                            // handler.
                            resultBean=gson.fromJson(msg.obj.toString(),new TypeToken<GsonResultBean<String>>(){}.getType());
                        } catch (JsonParseException e) {
                            resultBean=null;
                        }
                        if(resultBean==null){
                            ToastUtil.showToast(NickNameChangeActivity.this,getString(R.string.sys_err));
                            break;
                        }
                        String resultStr=resultBean.getStatus();
                        // "0" means the rename succeeded, "-2" a failed request and "-3" an
                        // expired or invalid token; any other status shows no message and leaves
                        // the screen open.
                        if("0".equals(resultStr)){
                            ToastUtil.showToast(NickNameChangeActivity.this,getString(R.string.host_setting_success));
                            Intent backIntent=new Intent();
                            backIntent.putExtra("nick_name",nickName);
                            // The caller receives result code 13 and the new name under the same
                            // "nick_name" key it supplied.
                            setResult(13,backIntent);
                            finish();
                        }else if("-2".equals(resultStr)){
                            ToastUtil.showToast(NickNameChangeActivity.this,getString(R.string.http_request_failed));
                        }else if("-3".equals(resultStr)){
                            ToastUtil.showToast(NickNameChangeActivity.this,getString(R.string.the_token_overdue_invalid));
                        }
                    } else {
                        ToastUtil.showToast(NickNameChangeActivity.this,
                                getString(R.string.sys_err));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void closeActivity() {
        // Hides the soft keyboard first, and only when a focused view with a window token exists,
        // because hideSoftInputFromWindow needs that token.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    private void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.host_setting_edit_name);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        nickNameEdit = (EditText) findViewById(R.id.et_nick_name);
        // This is the current name from the caller. When the extra is absent it is null and the
        // field starts empty.
        String cleName = this.getIntent().getStringExtra("nick_name");
        nickNameEdit.setText(cleName);

        // 状态栏透明，并让顶部视图下移
        StatusBarUtil.setTranslucentForImageView(NickNameChangeActivity.this, 0, offsetView = findViewById(R.id.view_need_offset));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nike_name);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_no_help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the OK item is handled here; every exit path returns true so the event is consumed
        // even when validation fails.
        if (id == R.id.action_ok) {
            nickName=nickNameEdit.getText().toString();
            if(nickName.trim().equals("")){
                ToastUtil.showToast(this,getString(R.string.nick_name_empt));
                return true;
            }else {
                // The limit counts bytes in the platform charset, not characters. With UTF-8,
                // seven three-byte CJK characters (21 bytes) are rejected, while 20 ASCII letters
                // pass.
                if(nickName.trim().getBytes().length>20){
                    ToastUtil.showToast(this,getString(R.string.nick_name_exceed));
                    return true;
                }else {
                    if(ToastUtil.containsEmoji(nickName.trim())){
                        ToastUtil.showToast(this,getString(R.string.nick_name_emoji));
                        return true;
                    }else {
                        // The value sent is the untrimmed text; trimming is used only for the
                        // checks above.
                        submitNickName(nickName);
                        return true;
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the stored login token and the new name. The task is given resultHandler and what 1,
     * the case that parses the reply.
     */
    public void submitNickName(String nickName){
        String token=CommUtil.getStringPref(this,"token");
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("token", token);
        paramMap.put("name", nickName);
        Map<String, String> rulMap = new HashMap<String, String>();
        rulMap.put("url", "http://app.service-one.example/user/modename.html");
        HttpTask httpTask = new HttpTask(resultHandler, 1);
        httpTask.execute(rulMap, paramMap);
    }

}
