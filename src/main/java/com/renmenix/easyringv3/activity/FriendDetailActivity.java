/*
 * Shows one person's nickname and account, in one of two modes chosen by the "flg" intent extra.
 * In mode 0 it gets a Friends object and offers a menu for deleting the friend or editing their
 * note name. In any other mode it gets a User object and shows an apply button that sends a friend
 * request. Each action opens a CountdownLoadingDialog, builds a token-bearing parameter map and
 * starts an HttpTask with a numeric tag. One handler switches on that tag, closes the dialog,
 * parses the JSON reply and updates the screen or the activity result. newNickName ties the note
 * editor to finishWithResult: a non-null value makes the screen report isRefresh to its caller.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.CountdownLoadingDialog;
import com.renmenix.easyringv3.adapter.InputDialog;
import com.renmenix.easyringv3.adapter.MessageDialog;
import com.renmenix.easyringv3.bean.GsonResultBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.dto.Friends;
import com.renmenix.easyringv3.dto.User;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友详情
 * flg为0时带着friends实例，可以进行删除、更新备注操作
 * 否则带着user实例，可以进行添加此用户为好友操作
 */
public class FriendDetailActivity extends AppCompatActivity {
    private View offsetView;
    /**
     * Holds the "flg" extra, 0 when it is absent. It decides which object is read in onCreate,
     * whether the apply button shows, and whether onCreateOptionsMenu inflates the friend menu.
     */
    private int mode;
    private Friends friend;
    /**
     * Set only when mode is not 0. The apply button's click handler reads its id and username.
     */
    private User user;//被加好友的用户
    private TextView nickNameView;
    private TextView accountView;
    private Button applyButton;

    private CountdownLoadingDialog loadingDialog;

    /**
     * Set by the note editor and read by finishWithResult. The cancel button resets it to null, so
     * cancelling alone does not ask the caller to refresh. The tag 3 success branch shows it as
     * the new nickname.
     */
    private String newNickName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);

        //系统状态栏0透明度
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView = findViewById(R.id.view_need_offset));

        //设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.user_center_friend_detail));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_white);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        accountView = (TextView) findViewById(R.id.tv_account_val);
        applyButton = (Button) findViewById(R.id.btn_apply_friend);

        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("flg", 0);
            if (mode == 0) {//带着friends对象
                // getParcelableExtra can return null, so the null check below guards every read of
                // friend in this branch.
                friend = getIntent().getParcelableExtra("friends");

                if (friend != null) {
                    nickNameView.setText(friend.getFriendNickName());
                    if (friend.getUser() != null && friend.getUser().getPhone() != null && friend.getUser().getPhone().length() > 0) {
                        accountView.setText(friend.getUser().getPhone());
                    } else if (friend.getUser() != null && friend.getUser().getEmail() != null) {
                        accountView.setText(friend.getUser().getEmail());
                    }
                }
                // A Friends record is already a friend, so the apply button is hidden in this
                // mode. Its delete and note actions come from the options menu instead.
                applyButton.setVisibility(View.GONE);
            } else {//带着user对象
                user = getIntent().getParcelableExtra("user");
                Log.i("aaaa", "user:" + user);
                if (user != null) {
                    nickNameView.setText(user.getUsername());
                    // Same preference as the friend branch: a non-empty phone wins, otherwise the
                    // email is shown.
                    accountView.setText(user.getPhone() != null && user.getPhone().length() >0 ? user.getPhone() : user.getEmail());
                }
            }
        }

        // The listener is attached in both modes, but the button can only be clicked in user mode,
        // because it is GONE in mode 0.
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendApplyRequest(user.getId(), user.getUsername());
            }
        });
    }

    /**
     * 接收并处理后台消息
     */
    private Handler handler = new Handler() {
        // Built during construction on the main thread, so replies are handled there. Tags: 0
        // apply, 1 user info, 2 delete, 3 note rename. Every branch first dismisses and clears
        // loadingDialog, then parses msg.obj as a GsonResultBean.
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:// 发起加好友申请的消息
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }

                    Object friends_apply_obj = msg.obj;
                    if (friends_apply_obj != null) {
                        Log.i("TT123456", "friends_obj == " + friends_apply_obj.toString());
                        GsonResultBean<String> friends_fail_net = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(friends_apply_obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        if (friends_fail_net != null) {

                            // "0" shows the success toast. "-4" shows the already-applied toast
                            // and returns. Any other status shows the generic failure toast.
                            if ("0".equals(friends_fail_net.getStatus())) {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.add_success));
                            } else if ("-4".equals(friends_fail_net.getStatus())) {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.user_center_apply_added));
                                return;
                            } else {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.add_fail));
                            }

                        } else {
                            ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.http_request_failed));
                        }
                    } else {
                        ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.http_request_failed));
                    }
                    break;

                case 1:// 获取好友信息的消息
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }
                    Object host_obj = msg.obj;
                    if (host_obj != null) {
                        Log.i("TT123456", "friend_info_obj == " + host_obj.toString());
                        // The data is parsed as a User. On a non-"0" status the server's own error
                        // text is shown as the toast.
                        GsonResultBean<User> userInfo = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(host_obj.toString(),
                                new TypeToken<GsonResultBean<User>>() {
                                }.getType());
                        if (userInfo != null) {
                            if ("0".equals(userInfo.getStatus())) {
                                User data = userInfo.getData();
                                // Unlike the mode setup in onCreate, this branch takes the phone
                                // whenever it is non-null, even if it is empty.
                                accountView.setText(data.getPhone() != null ? data.getPhone() : data.getEmail());
                            } else {
                                ToastUtil.showToast(FriendDetailActivity.this, userInfo.getError());
                            }
                        } else {
                            ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                        }
                    } else {
                        ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                    }
                    break;
                case 2:// 删除好友的消息
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }
                    Object host_del_obj = msg.obj;
                    if (host_del_obj != null) {
                        Log.i("TT123456", "friends_del_obj == " + host_del_obj.toString());
                        GsonResultBean<String> host_del_net = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(host_del_obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        if (host_del_net != null) {
                            if ("0".equals(host_del_net.getStatus())) {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.friend_removed_success));
                                // The delete result carries isRefresh=true, so the caller knows
                                // this friend is gone. finish runs at once, without going through
                                // finishWithResult.
                                Intent result = new Intent();
                                result.putExtra("isRefresh", true);
                                setResult(RESULT_OK, result);
                                finish();
                            } else {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.host_delete_fail));
                            }
                        } else {
                            ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                        }
                    } else {
                        ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                    }
                    break;
                case 3:// 设置别名的消息
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }

                    Object friends_name_obj = msg.obj;
                    if (friends_name_obj != null) {
                        Log.i("TT123456", "friends_name_obj == " + friends_name_obj.toString());
                        GsonResultBean<String> friends_name_net = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(friends_name_obj.toString(),
                                new TypeToken<GsonResultBean<String>>() {
                                }.getType());
                        if (friends_name_net != null) {
                            if ("0".equals(friends_name_net.getStatus())) {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.host_setting_success));

                                // The label is updated only after the server confirms, using the
                                // value kept in newNickName when the dialog was confirmed.
                                nickNameView.setText(newNickName);
                            } else {
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.host_setting_fail));
                            }
                        } else {
                            ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                        }
                    } else {
                        ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.system_error_please_connect_system_managers));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 发起加好友请求
     */
    private void sendApplyRequest(int belongTo, String friendNickName) {
        // The apply request carries the target user's id as friendId and their username as
        // friendNickName.
        loadingDialog = new CountdownLoadingDialog(FriendDetailActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getStoredString(FriendDetailActivity.this, "token"));
        map.put("friendId", String.valueOf(belongTo));
        map.put("friendNickName", friendNickName);
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "https://server.example/friend/apply.html");//请求路径
        // Tag 0 routes the reply to the apply branch of handler.
        new HttpTask(handler, 0).execute(urlTemp, map);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The delete and note menu is only inflated in friend mode. In user mode the default menu
        // is used, so onOptionsItemSelected never sees action_friend_detail.
        if (mode == 0) {
            getMenuInflater().inflate(R.menu.main_friend_detail, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 返回调用
     */
    private void finishWithResult() {
        // Only a confirmed note edit adds the isRefresh extra with RESULT_OK. Otherwise the
        // activity finishes without setting a result here.
        if (newNickName != null) {
            Intent result = new Intent();
            result.putExtra("isRefresh", true);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_friend_detail) {
            // Builds an action sheet with three buttons: cancel (no listener), delete
            // (deleteOption) and edit note (editNoteOption).
            me.leefeng.promptlibrary.PromptDialog prompt = new me.leefeng.promptlibrary.PromptDialog(this);
            me.leefeng.promptlibrary.PromptButton cancelItem = new me.leefeng.promptlibrary.PromptButton(getString(R.string.cancel), null);
            cancelItem.setTextColor(getResources().getColor(R.color.red));
            me.leefeng.promptlibrary.PromptButton deleteItem = new me.leefeng.promptlibrary.PromptButton(getString(R.string.host_delete), deleteOption);
            deleteItem.setTextColor(getResources().getColor(R.color.red));
            me.leefeng.promptlibrary.PromptButton editItem = new me.leefeng.promptlibrary.PromptButton(getString(R.string.user_center_friend_note), editNoteOption);
            editItem.setTextColor(getResources().getColor(R.color.red));

            prompt.showAlertSheet("", true, cancelItem, deleteItem, editItem);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 删除好友的按钮事件
     */
    private me.leefeng.promptlibrary.PromptButtonListener deleteOption = new me.leefeng.promptlibrary.PromptButtonListener() {
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton item) {
            // Asks for confirmation before deleting. Only the second button sends the request.
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.titleVisible = false;
            messageDialog.show(FriendDetailActivity.this, FriendDetailActivity.this.getText(R.string.dialog_hint).toString(), FriendDetailActivity.this
                    .getString(R.string.user_center_friend_delete_notice),
                    FriendDetailActivity.this.getText(R.string.cancel).toString(), FriendDetailActivity.this.getText(R.string.ok).toString(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The friend's getFriendId is sent as friendId. The note rename
                            // instead uses getId as shareId.
                            if (friend != null) {
                                deleteFriend(friend.getFriendId());
                            }
                            messageDialog.dismiss();
                        }
                    });
        }
    };

    /**
     * 编辑好友备注的按钮事件
     */
    private me.leefeng.promptlibrary.PromptButtonListener editNoteOption = new me.leefeng.promptlibrary.PromptButtonListener() {
        @Override
        public void onClick(me.leefeng.promptlibrary.PromptButton item) {
            // Opens a one-field input dialog. The first listener cancels, the second validates and
            // submits.
            final InputDialog inputDialog = new InputDialog();
            inputDialog.showNameDialog(FriendDetailActivity.this, getString(R.string.user_center_friend_edit_notes), getString(R.string.cancel), getString(R.string.ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing newNickName here keeps finishWithResult from reporting a
                            // refresh when the edit is abandoned.
                            newNickName = null;
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            inputDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The raw input is stored before validation, and the same value is
                            // later sent and shown on success.
                            newNickName = inputDialog.getInputText();
                            if (newNickName != null && !"".equals(newNickName)) {
                                // Any space character rejects the name, for example "Tom Lee". The
                                // check runs on the untrimmed text, so a trailing space also
                                // fails.
                                if (newNickName.contains(" ")) {
                                    ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.nick_name_space));
                                    return;
                                }
                                // Emoji are checked through ToastUtil.containsEmoji on the trimmed
                                // text.
                                if (ToastUtil.containsEmoji(newNickName.trim())) {
                                    ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.nick_name_emoji));
                                    return;
                                }
                                // The limit counts bytes in the default charset, UTF-8 on Android,
                                // not characters. Twenty ASCII letters pass. Seven CJK characters
                                // take 3 bytes each (21 bytes) and are rejected, while six (18
                                // bytes) pass.
                                if (newNickName.trim().getBytes().length > 20) {
                                    ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.nick_name_exceed));
                                    return;
                                }

                                // The dialog closes only after every check passes, so the user can
                                // fix a rejected name without reopening it.
                                inputDialog.dismiss();

                                //隐藏输入法
                                ((InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                                //发起修改好友别名的网络请求
                                editNickName(friend.getId(), newNickName);
                            } else {
                                // An empty or missing input keeps the dialog open and shows the
                                // empty-name toast.
                                ToastUtil.showToast(FriendDetailActivity.this, getString(R.string.nick_name_empt));
                            }
                        }
                    }, 1, 12);
        }
    };

    /**
     * 删除好友
     */
    private void deleteFriend(int id) {
        // The loading dialog stays open until the tag 2 branch of handler dismisses it.
        loadingDialog = new CountdownLoadingDialog(FriendDetailActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getStoredString(FriendDetailActivity.this, "token"));
        map.put("friendId", String.valueOf(id));
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "https://server.example/friend/delete.html");//请求路径
        // Tag 2 routes the reply to the delete branch, which finishes the activity on success.
        new HttpTask(handler, 2).execute(urlTemp, map);
    }


    /**
     * 修改好友别名
     */
    private void editNickName(int id, String nickName) {
        // The note rename sends friend.getId() as shareId together with the new nickName.
        loadingDialog = new CountdownLoadingDialog(FriendDetailActivity.this, getString(R.string.dialog_loading), false);
        loadingDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", CommUtil.getStoredString(FriendDetailActivity.this, "token"));
        map.put("shareId", String.valueOf(id));
        map.put("nickName", nickName);
        Map<String, String> urlTemp = new HashMap<String, String>();
        urlTemp.put("url", "https://server.example/friend/editNickName.html");//请求路径
        // Tag 3 routes the reply to the rename branch, which updates nickNameView on success.
        new HttpTask(handler, 3).execute(urlTemp, map);
    }
}
