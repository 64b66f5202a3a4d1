/*
 * Keeps two lists in step through one Handler. request() adds the token, shows one loading dialog
 * and starts an HttpTask whose "what" tags the reply. The handler dismisses the dialog, decodes
 * the JSON and acts on the tag. The friend list (0) must arrive before the share states (1),
 * because shareList is built from friendList, so reply 0 always chains loadShares. Share and
 * unshare replies (2, 3) also end in loadShares, so the adapter always shows states read back from
 * the server.
 */
package com.renmenix.easyringv3.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.FriendsAdapter2;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.Friends;
import com.renmenix.easyringv3.dto.FriendsDto;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sharing an own device with friends (started from the device tab's share button with the
 * device's "did" and its server id "deviceId"). Lists the friends (/friend/list.html, what 0), each
 * with whether the device is shared with them (/friend/shareList.html {token, deviceId}, what 1:
 * {friendId, shareDeviceId} per share). A tap on a friend shares the device
 * (/friend/shareDevice.html {token, deviceId, friendId}, what 2) or stops sharing it
 * (/friend/cancelShare.html {token, shareDeviceId}, what 3); the share states are then reloaded.
 */
public class FirendListOfDeviceShareActivity extends AppCompatActivity {

    /**
     * Base address; request() appends the page name, for example "list.html".
     */
    private static final String FRIEND_SERVER = "http://server.example/friend/";

    private String did;
    /**
     * Server id of the device, sent as "deviceId"; it falls back to 0 when the extra is missing.
     */
    private int deviceId;
    private List<Friends> friendList = new ArrayList<Friends>();
    /**
     * One FriendsDto per friend, in the same order as friendList. This is the adapter's backing
     * list, so a tapped index maps straight to a friend.
     */
    private List<FriendsDto> shareList = new ArrayList<FriendsDto>();
    private FriendsAdapter2 friendsAdapter;
    /**
     * Non-null only while a request is pending, so at most one dialog shows at a time.
     */
    private CountdownLoadingDialog loadingDialog;

    /**
     * A reply with a null obj is treated as a failed request. Every reply, good or bad, first
     * closes the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (msg.obj == null) {
                ToastUtil.showToast(FirendListOfDeviceShareActivity.this, getString(R.string.http_request_failed));
                return;
            }
            // The pattern lets Gson parse date fields sent as text into Date fields.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            switch (msg.what) {
                case 0: // 好友列表
                    GsonResultBean<List<Friends>> friends = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<List<Friends>>>() {}.getType());
                    // Status "-2" is handled as an empty result: the list is cleared, and share
                    // states are still loaded so shareList empties as well.
                    if ("0".equals(friends.getStatus()) || "-2".equals(friends.getStatus())) {
                        friendList.clear();
                        if ("0".equals(friends.getStatus()) && friends.getData() != null) {
                            friendList.addAll(friends.getData());
                        }
                        loadShares();
                    } else {
                        showStatus(friends.getStatus());
                    }
                    break;
                case 1: // 设备的分享
                    GsonResultBean<List<Map<String, String>>> shares = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<List<Map<String, String>>>>() {}.getType());
                    if ("0".equals(shares.getStatus()) || "-2".equals(shares.getStatus())) {
                        // If the same friendId appears twice, the later shareDeviceId wins.
                        Map<String, String> shareIds = new HashMap<String, String>(); // friendId -> shareDeviceId
                        if ("0".equals(shares.getStatus()) && shares.getData() != null) {
                            for (Map<String, String> share : shares.getData()) {
                                shareIds.put(share.get("friendId"), share.get("shareDeviceId"));
                            }
                        }
                        shareList.clear();
                        for (Friends friend : friendList) {
                            // Ids are matched as text. A friend with id 12 and a share
                            // {"friendId":"12","shareDeviceId":"40"} gives FriendsDto(friend, 40,
                            // true); a friend with no entry gives (friend, 0, false).
                            String shareId = shareIds.get(String.valueOf(friend.getFriendId()));
                            shareList.add(new FriendsDto(friend, shareId == null ? 0 : Integer.parseInt(shareId), shareId != null));
                        }
                        friendsAdapter.notifyDataSetChanged();
                    } else {
                        showStatus(shares.getStatus());
                    }
                    break;
                case 2: // 分享
                case 3: // 取消分享
                    GsonResultBean<String> result = gson.fromJson(msg.obj.toString(),
                            new TypeToken<GsonResultBean<String>>() {}.getType());
                    // The state is not flipped locally; loadShares asks the server again, so the
                    // rows always match it.
                    if ("0".equals(result.getStatus())) {
                        ToastUtil.showToast(FirendListOfDeviceShareActivity.this, getString(R.string.host_setting_success));
                        loadShares();
                    } else {
                        showStatus(result.getStatus());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * "-3" means the token has expired and "-4" means not logged in; any other status gets the
     * generic failure text.
     */
    private void showStatus(String status) {
        if ("-3".equals(status)) {
            ToastUtil.showToast(this, getString(R.string.the_token_overdue_invalid));
        } else if ("-4".equals(status)) {
            ToastUtil.showToast(this, getString(R.string.not_login));
        } else {
            ToastUtil.showToast(this, getString(R.string.host_setting_fail));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share);

        did = getIntent().getStringExtra("did");
        deviceId = getIntent().getIntExtra("deviceId", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.a02_share_device);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView didView = (TextView) findViewById(R.id.tv_share_did);
        didView.setText(did);

        friendsAdapter = new FriendsAdapter2(this, shareList);
        friendsAdapter.setOnItemClickListener(new FriendsAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Guards against a tap arriving for a row that a reload has just removed.
                if (index < shareList.size()) {
                    FriendsDto dto = shareList.get(index);
                    Map<String, String> map = new HashMap<String, String>();
                    // The current state picks the call: a shared device is unshared by its
                    // shareDeviceId, otherwise it is shared with this friend.
                    if (dto.isShared()) {
                        map.put("shareDeviceId", String.valueOf(dto.getShareId()));
                        request("cancelShare.html", map, 3);
                    } else {
                        map.put("deviceId", String.valueOf(deviceId));
                        map.put("friendId", String.valueOf(dto.getFriend().getFriendId()));
                        request("shareDevice.html", map, 2);
                    }
                }
            }
        });
        RecyclerView friendsView = (RecyclerView) findViewById(R.id.rv_share_friends);
        friendsView.setLayoutManager(new LinearLayoutManager(this));
        friendsView.setAdapter(friendsAdapter);

        // Only the friend list is asked for here; its reply starts the share-state request.
        request("list.html", new HashMap<String, String>(), 0);
    }

    private void loadShares() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("deviceId", String.valueOf(deviceId));
        request("shareList.html", map, 1);
    }

    private void request(String path, Map<String, String> map, int what) {
        // When a reply chains a new request, the dialog has already been cleared, so a fresh one
        // is shown for the second call.
        if (loadingDialog == null) {
            loadingDialog = new CountdownLoadingDialog(this, getString(R.string.dialog_loading), false);
            loadingDialog.show();
        }
        // Every call carries the stored token, added to the caller's map in place.
        map.put("token", CommUtil.getString(this, "token"));
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", FRIEND_SERVER + path);
        new HttpTask(handler, what).execute(urlTemp, map);
    }
}
