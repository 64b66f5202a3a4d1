/*
 * Holds two lists driven by one Handler. friendList feeds the friends RecyclerView and always
 * begins with a synthetic header row. userList feeds the search results. loadFriends and the find
 * button each show a loading dialog and start an HttpTask tagged 0 or 1. The handler closes the
 * dialog, decodes the reply and refreshes the right adapter. Child screens opened for a result can
 * ask for a reload through onActivityResult.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.FriendsAdapter;
import com.renmenix.easyringv3.adapter.UserListAdapter;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.Friends;
import com.renmenix.easyringv3.dto.User;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * My friends, opened from the account tab (rl_friend). Lists the friends from
 * /friend/list.html {token} (what 0) under a header row "new friends"; the header opens
 * FriendApplyListActivity, a friend row FriendDetailActivity (flg 0, "friends"). A phone number or
 * e-mail typed in et_find_account is looked up with /friend/search.html {token, account} (what 1);
 * a found user opens FriendDetailActivity (flg 1, "user") to send a request. tv_search_friends
 * opens FriendSearchActivity with the list, header first. Results that report a change reload the
 * list.
 */
public class MyFriendsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which child screen returned.
     */
    private static final int REQUEST_APPLY_LIST = 1;
    private static final int REQUEST_DETAIL = 2;

    private EditText findAccountEdit;
    /**
     * Index 0 is always the header row from headerRow(), so real friends start at 1. It is an
     * ArrayList of Friends so it can be passed as a parcelable list extra.
     */
    private ArrayList<Friends> friendList = new ArrayList<Friends>();
    /**
     * Results of the last account search only; each search reply replaces it.
     */
    private List<User> userList = new ArrayList<User>();
    private FriendsAdapter friendsAdapter;
    private UserListAdapter userAdapter;
    private CountdownLoadingDialog loadingDialog;

    /**
     * A reply with a null obj is treated as a failed request. The loading dialog is closed before
     * any decoding.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (msg.obj == null) {
                ToastUtil.showToast(MyFriendsActivity.this, getString(R.string.http_request_failed));
                return;
            }
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            switch (msg.what) {
                case 0: // 好友列表
                    GsonResultBean<List<Friends>> friends = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<List<Friends>>>() {}.getType());
                    // "-2" means no friends: the list is reset to just the header row, keeping the
                    // rule that row 0 is the header.
                    if ("0".equals(friends.getStatus()) || "-2".equals(friends.getStatus())) {
                        friendList.clear();
                        friendList.add(headerRow());
                        if ("0".equals(friends.getStatus()) && friends.getData() != null) {
                            friendList.addAll(friends.getData());
                        }
                        friendsAdapter.notifyDataSetChanged();
                    } else {
                        showStatus(friends.getStatus());
                    }
                    break;
                case 1: // 查找用户
                    GsonResultBean<List<User>> users = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<List<User>>>() {}.getType());
                    // Cleared before the status is checked, so old results disappear even when the
                    // search fails. The adapter is notified in every case.
                    userList.clear();
                    if ("0".equals(users.getStatus()) && users.getData() != null) {
                        userList.addAll(users.getData());
                    } else if ("-2".equals(users.getStatus())) {
                        ToastUtil.showToast(MyFriendsActivity.this, getString(R.string.user_center_search_no_user));
                    } else {
                        showStatus(users.getStatus());
                    }
                    userAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unlike the share screen, an unknown status here is shown as a failed request.
     */
    private void showStatus(String status) {
        if ("-3".equals(status)) {
            ToastUtil.showToast(this, getString(R.string.the_token_overdue_invalid));
        } else if ("-4".equals(status)) {
            ToastUtil.showToast(this, getString(R.string.not_login));
        } else {
            ToastUtil.showToast(this, getString(R.string.http_request_failed));
        }
    }

    /**
     * Row 0 of the list: the "new friends" entry (FriendsAdapter shows no account line for it, and
     * FriendSearchActivity drops it).
     */
    private Friends headerRow() {
        // Only friendNickName is set. Every other field of the header row keeps whatever value
        // Gson gives it when that field is missing from the JSON.
        JsonObject header = new JsonObject();
        header.addProperty("friendNickName", getString(R.string.user_center_new_friend));
        return new Gson().fromJson(header, Friends.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        // Makes the status bar fully transparent (alpha 0) and shifts view_need_offset so it is
        // not drawn under the bar.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.view_need_offset));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.a07_friends_title);

        findAccountEdit = (EditText) findViewById(R.id.et_find_account);
        Button findButton = (Button) findViewById(R.id.btn_find_user);
        findButton.setOnClickListener(this);
        TextView searchFriendsView = (TextView) findViewById(R.id.tv_search_friends);
        searchFriendsView.setOnClickListener(this);

        // Added before the adapter is attached, so the header row shows before the first load
        // finishes.
        friendList.add(headerRow());
        friendsAdapter = new FriendsAdapter(this, friendList);
        friendsAdapter.setOnItemClickListener(new FriendsAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Row 0 is the header and opens the request list; other rows open that friend's
                // detail page. The size check drops taps on rows that a reload has removed.
                if (index == 0) {
                    startActivityForResult(new Intent(MyFriendsActivity.this, FriendApplyListActivity.class),
                            REQUEST_APPLY_LIST);
                } else if (index < friendList.size()) {
                    Intent intent = new Intent(MyFriendsActivity.this, FriendDetailActivity.class);
                    intent.putExtra("flg", 0);
                    intent.putExtra("friends", friendList.get(index));
                    startActivityForResult(intent, REQUEST_DETAIL);
                }
            }
        });
        RecyclerView friendsView = (RecyclerView) findViewById(R.id.rv_friends);
        friendsView.setLayoutManager(new LinearLayoutManager(this));
        friendsView.setAdapter(friendsAdapter);

        userAdapter = new UserListAdapter(this, userList);
        // Opened with startActivity rather than for a result, so sending a request from there
        // never reloads this list.
        userAdapter.setOnItemClickListener(new UserListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position < userList.size()) {
                    Intent intent = new Intent(MyFriendsActivity.this, FriendDetailActivity.class);
                    intent.putExtra("flg", 1);
                    intent.putExtra("user", userList.get(position));
                    startActivity(intent);
                }
            }
        });
        RecyclerView usersView = (RecyclerView) findViewById(R.id.rv_found_users);
        usersView.setLayoutManager(new LinearLayoutManager(this));
        usersView.setAdapter(userAdapter);

        loadFriends();
    }

    /**
     * 获取好友列表
     */
    private void loadFriends() {
        // Each load makes a new dialog; the handler dismisses it and sets the field back to null.
        loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getString(this, "token"));
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "http://server.example/friend/list.html");
        new HttpTask(handler, 0).execute(urlTemp, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_find_user: {
                // Trimmed, so input made only of spaces counts as empty and is rejected before any
                // request is sent.
                String account = findAccountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtil.showToast(this, getString(R.string.login_account_rule));
                    return;
                }
                loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_searching), false);
                loadingDialog.show();
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", CommUtil.getString(this, "token"));
                map.put("account", account);
                Map<String, String> urlTemp = new HashMap<String, String>();
                urlTemp.put("url", "http://server.example/friend/search.html");
                new HttpTask(handler, 1).execute(urlTemp, map);
                break;
            }
            case R.id.tv_search_friends: {
                Intent intent = new Intent(this, FriendSearchActivity.class);
                // A copy of the list is passed, header row included.
                intent.putParcelableArrayListExtra("list", new ArrayList<Friends>(friendList));
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that were cancelled or not OK never reload the list.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Any OK return from the request list reloads. A detail page reloads only when it returns
        // isRefresh = true.
        if (requestCode == REQUEST_APPLY_LIST
                || (requestCode == REQUEST_DETAIL && data != null && data.getBooleanExtra("isRefresh", false))) {
            loadFriends();
        }
    }
}
