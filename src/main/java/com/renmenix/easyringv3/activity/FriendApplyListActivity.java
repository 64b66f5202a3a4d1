/*
 * Shows the signed-in user's pending friend applications in a vertical list and lets the user
 * accept one. onCreate builds the toolbar and the list, then calls loadApplyList. The reply comes
 * back to the handler under tag 0 and is appended to friendList, which the adapter also holds.
 * Tapping a row's add button calls onAddClick, which remembers the row in selectedPosition and
 * sends the accept request under tag 1. On success the handler marks that row as added and closes
 * the screen. Every exit (toolbar arrow, back key, successful accept) goes through
 * finishWithResult, so the caller always receives RESULT_OK.
 */
package com.renmenix.easyringv3.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.FriendApplyAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.Friends;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友申请列表
 */
public class FriendApplyListActivity extends AppCompatActivity implements FriendApplyAdapter.OnAddClickListener {
    private View offsetView;
    /**
     * The same list instance is given to the adapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows. The tag 1 reply also reads it by
     * selectedPosition.
     */
    private List<Friends> friendList = new ArrayList<Friends>();
    private FriendApplyAdapter adapter;
    private RecyclerView recyclerView;
    private CountdownLoadingDialog loadingDialog;
    /**
     * Row index of the last tapped add button. The tag 1 branch of handler reads it to find which
     * row to mark as added, because the network reply carries no row identity.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_apply_list);

        //系统状态栏0透明度
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));

        //设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.user_center_new_friend));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        // The activity registers itself as the click listener, so a row's add button ends up in
        // onAddClick with that row's position.
        adapter = new FriendApplyAdapter(this, friendList);
        adapter.setOnAddClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_friend_apply);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this); //创建线性布局
        recyclerView.setLayoutManager(mLayoutManager); //给RecyclerView设置布局管理器
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter); //给RecyclerView设置适配器
        // With no item animator, notifyDataSetChanged redraws rows directly, without change
        // animations.
        recyclerView.setItemAnimator(null);
        // The list is loaded only here, once per activity instance, so friendList starts empty and
        // the append in the handler does not duplicate rows.
        loadApplyList();
    }

    /**
     * 接收并处理后台消息
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The dialog is dismissed and cleared before parsing, so it closes even when
                    // the reply is empty or unparseable.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }

                    Object friends_obj = msg.obj;
                    if (friends_obj != null) {
                        Log.i("TT123456", "friends_obj == " + friends_obj.toString());
                        // The reply text is parsed as a GsonResultBean whose data is a List of
                        // Friends. Date fields are read with the pattern "yyyy-MM-dd HH:mm:ss".
                        GsonResultBean<List<Friends>> friends_net = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(friends_obj.toString(),
                                new TypeToken<GsonResultBean<List<Friends>>>() {
                                }.getType());
                        if (friends_net != null) {
                            // Status "0" appends the returned rows. "-2" only shows the
                            // no-new-applications toast. Any other status is silently ignored.
                            if ("0".equals(friends_net.getStatus())) {
                                // Appends rather than replaces. Passing the same list back to
                                // setFriends keeps the adapter and the activity sharing one list.
                                friendList.addAll(friends_net.getData());
                                adapter.setFriends(friendList);
                                adapter.notifyDataSetChanged();
                            } else if ("-2".equals(friends_net.getStatus())) {
                                ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.user_center_friend_no_new));
                            }
                        } else {
                            ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.http_request_failed));
                        }
                    } else {
                        ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }

                    Object friends_ac_obj = msg.obj;
                    if (friends_ac_obj != null) {
                        Log.i("TT123456", "friends_obj == " + friends_ac_obj.toString());
                        GsonResultBean<String> friends_ac_net = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(friends_ac_obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        if (friends_ac_net != null) {
                            if ("0".equals(friends_ac_net.getStatus())) {
                                // Uses the position stored by onAddClick. Only the local flag is
                                // changed, and notifyDataSetChanged redraws that row as added.
                                Friends friends = friendList.get(selectedPosition);
                                if (friends != null) {
                                    friends.setAdded(true);
                                }
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.add_success));
                                // A successful accept closes the list right away with RESULT_OK.
                                finishWithResult();
                            } else if ("-2".equals(friends_ac_net.getStatus())) {
                                ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.user_center_search_no_user));
                            } else {
                                ToastUtil.showToast(FriendApplyListActivity.this,  getString(R.string.add_fail));
                            }
                        } else {
                            ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.http_request_failed));
                        }
                    } else {
                        ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.http_request_failed));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 返回调用
     */
    private void finishWithResult() {
        // With no extras in the result, the caller can only tell that the screen finished with
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 同意添加好友
     */
    private void sendAcceptRequest(int belongTo, int friendId, String friendNickName) {
        // The loading dialog is stored in the shared field, so the tag 1 branch of handler can
        // dismiss it.
        loadingDialog = new CountdownLoadingDialog(FriendApplyListActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getStoredString(FriendApplyListActivity.this, "token"));
        // The application record id is sent as shareId, and the applicant's user id as friendId.
        map.put("shareId", String.valueOf(belongTo));
        map.put("friendId", String.valueOf(friendId));
        map.put("friendNickNmae", friendNickName);
        // "1" in state marks the application as accepted, per the inline comment.
        map.put("state", "1");//1：同意
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "http://server.example/friend/confirm.html");//请求路径
        // Tag 1 routes the reply to the accept branch of handler.
        new HttpTask(handler, 1).execute(urlTemp, map);
    }

    /**
     * 获取好友申请列表
     */
    private void loadApplyList() {
        loadingDialog = new CountdownLoadingDialog(FriendApplyListActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getStoredString(FriendApplyListActivity.this, "token"));
        // "0" in state asks for applications that are still open, the counterpart of the "1" sent
        // on accept.
        map.put("state", "0");
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "http://server.example/friend/applylist.html");//请求路径
        // Tag 0 routes the reply to the list branch of handler.
        new HttpTask(handler, 0).execute(urlTemp, map);
    }

    @Override
    public void onAddClick(int position) {
        // Stored before the request goes out, because the reply handler needs the index to update
        // the row.
        selectedPosition = position;
        Friends friends = friendList.get(position);
        if (friends != null) {
            // Passes the record id, the applicant's user id and the applicant's username.
            sendAcceptRequest(friends.getId(), friends.getUserId(), friends.getUser().getUsername());
        } else {
            ToastUtil.showToast(FriendApplyListActivity.this, getString(R.string.system_error_please_connect_system_managers));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed here and handled like the toolbar arrow, so the caller
        // gets RESULT_OK instead of the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
