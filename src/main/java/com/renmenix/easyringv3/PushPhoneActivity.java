package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.adapter.PushPhoneAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.UserPushPhone;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's alert phone numbers: list, push on/off and delete per row, add and edit through
 * AddPushPhoneActivity / EditPushPhoneActivity (the list reloads when they return RESULT_OK).
 */
public class PushPhoneActivity extends AppCompatActivity implements View.OnClickListener, PushPhoneAdapter.PushPhoneListener {

    private final int MSG_LIST_PHONE = 0;
    private final int MSG_PHONE_STATE = 1;
    private final int MSG_DELETE_PHONE = 2;

    private final int REQUEST_ADD_PHONE = 1;
    private final int REQUEST_EDIT_PHONE = 2;

    private PushPhoneAdapter adapter;
    private List<UserPushPhone> phoneList = new ArrayList<>();

    /** The row whose state or deletion is being sent. */
    private int changingId;
    private int changingState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_phone);
        initToolbar();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_push_phone);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PushPhoneAdapter(this, phoneList);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_add_phone).setOnClickListener(this);
        loadPhones();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.a09_push_phones);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadPhones() {
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", CommUtil.getPreference(this, "token"));
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", "http://api.doorbell.example/notify/list/pushphone.html");
        new HttpTask(handler, MSG_LIST_PHONE).execute(urlMap, parameter);
    }

    /** The listed numbers, for the duplicate checks of the add and edit screens. */
    private String[] listedPhones() {
        String[] phones = new String[phoneList.size()];
        for (int i = 0; i < phoneList.size(); i++) {
            phones[i] = phoneList.get(i).getPushPhone();
        }
        return phones;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_phone:
                Intent intent = new Intent(this, AddPushPhoneActivity.class);
                intent.putExtra("phones", listedPhones());
                startActivityForResult(intent, REQUEST_ADD_PHONE);
                break;
        }
    }

    @Override
    public void onStateChanged(int id, int state) {
        changingId = id;
        changingState = state;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("token", CommUtil.getPreference(this, "token"));
        parameter.put("phoneId", String.valueOf(id));
        parameter.put("state", String.valueOf(state));
        Map<String, String> urlMap = new HashMap<>();
        urlMap.put("url", "http://api.doorbell.example/notify/state/pushphone.html");
        new HttpTask(handler, MSG_PHONE_STATE).execute(urlMap, parameter);
    }

    @Override
    public void onEdit(int id, String pushPhone) {
        Intent intent = new Intent(this, EditPushPhoneActivity.class);
        intent.putExtra("mode", "phone");
        intent.putExtra("msg", pushPhone);
        intent.putExtra("pushPhoneId", id);
        intent.putExtra("phones", listedPhones());
        startActivityForResult(intent, REQUEST_EDIT_PHONE);
    }

    @Override
    public void onDelete(final int id) {
        final MessageDialog dialog = new MessageDialog();
        dialog.show(this, getString(R.string.dialog_hint), getString(R.string.a09_push_phone_del_tip),
                getString(R.string.cancel), getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        changingId = id;
                        Map<String, String> parameter = new HashMap<>();
                        parameter.put("token", CommUtil.getPreference(PushPhoneActivity.this, "token"));
                        parameter.put("phoneId", String.valueOf(id));
                        Map<String, String> urlMap = new HashMap<>();
                        urlMap.put("url", "http://api.doorbell.example/notify/del/pushphone.html");
                        new HttpTask(handler, MSG_DELETE_PHONE).execute(urlMap, parameter);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadPhones();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj == null) {
                if (msg.what == MSG_PHONE_STATE) {
                    adapter.updatePhoneState(changingId, changingState == 0 ? 1 : 0);
                }
                ToastUtil.showToast(PushPhoneActivity.this, getString(R.string.http_request_failed));
                return;
            }
            Log.i("TT123456", "push_phone_obj == " + msg.obj.toString());
            Gson gson = new Gson();
            switch (msg.what) {
                case MSG_LIST_PHONE: {
                    GsonResultBean<List<UserPushPhone>> bean = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<List<UserPushPhone>>>(){}.getType());
                    if ("0".equals(bean.getStatus())) {
                        phoneList = bean.getData() == null ? new ArrayList<UserPushPhone>() : bean.getData();
                        adapter.setPhones(phoneList);
                    } else {
                        ToastUtil.showToast(PushPhoneActivity.this, bean.getError());
                    }
                }
                break;
                case MSG_PHONE_STATE: {
                    GsonResultBean<String> bean = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<String>>(){}.getType());
                    // The row flipped its state when clicked; redraw it, or flip it back on failure.
                    if ("0".equals(bean.getStatus())) {
                        adapter.updatePhoneState(changingId, changingState);
                        ToastUtil.showToast(PushPhoneActivity.this, getString(R.string.host_setting_success));
                    } else {
                        adapter.updatePhoneState(changingId, changingState == 0 ? 1 : 0);
                        ToastUtil.showToast(PushPhoneActivity.this, bean.getError());
                    }
                }
                break;
                case MSG_DELETE_PHONE: {
                    GsonResultBean<String> bean = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<String>>(){}.getType());
                    if ("0".equals(bean.getStatus())) {
                        adapter.removePhone(changingId);
                        ToastUtil.showToast(PushPhoneActivity.this, getString(R.string.yun_storage_del_yes));
                    } else {
                        ToastUtil.showToast(PushPhoneActivity.this, bean.getError());
                    }
                }
                break;
            }
        }
    };
}
