/*
 * Shows a chat screen whose RecyclerView starts with six built-in sample messages, and appends
 * each typed text as a sent message. onCreate gets the input method service, then initViews sets
 * up the toolbar, input and list, then initData attaches the adapter. initData must come after
 * initViews because it uses recyclerView. A touch-down outside the focused EditText hides the
 * keyboard. ChatMessage is a plain holder whose direction is "sent" or "receive".
 */
package com.renmenix.easyringv3.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.ChatAdapter;
import com.renmenix.easyringv3.commutil.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class LifeEmailChatActivity extends AppCompatActivity implements View.OnClickListener{
    private TextView titleView;
    private RecyclerView recyclerView;
    private ChatAdapter chatAdapter;
    EditText inputEdit;
    TextView sendView;

    private InputMethodManager inputMethodManager;

    /**
     * One list backs the adapter; sent messages are appended to it, and the same list is handed
     * back to the adapter.
     */
    List<ChatMessage> messages = new ArrayList<>();

    /**
     * A null token means there is no focused view to hide the keyboard from, so nothing happens.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills the list with fixed sample messages, then builds the adapter. Their sendTime values
     * are plain text and are not in time order.
     */
    private void initData() {
        ChatMessage msg = new ChatMessage();
        msg.content = "近日，中共中央办公厅印发";
        msg.sender = "陈小雨";
        msg.sendTime = "2016年11月11日 上午 10:30";
        msg.direction = "receive";
        messages.add(msg);

        msg = new ChatMessage();
        msg.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        msg.sender = "周明";
        msg.sendTime = "2016年11月13日 上午 10:35";
        msg.direction = "receive";
        messages.add(msg);

        msg = new ChatMessage();
        msg.content = "国家监察“体改”既是对党的监督的强化，也是对党的领导的实化";
        msg.sender = "刘涛";
        msg.sendTime = "2016年11月19日 上午 10:45";
        msg.direction = "sent";
        messages.add(msg);

        msg = new ChatMessage();
        msg.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        msg.sender = "吴凡";
        msg.sendTime = "2016年11月18日 上午 10:35";
        msg.direction = "sent";
        messages.add(msg);

        msg = new ChatMessage();
        msg.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        msg.sender = "孙建华";
        msg.sendTime = "2016年11月15日 上午 11:35";
        msg.direction = "receive";
        messages.add(msg);

        msg = new ChatMessage();
        msg.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        msg.sender = "孙建华";
        msg.sendTime = "2016年11月15日 上午 11:35";
        msg.direction = "receive";
        messages.add(msg);

        chatAdapter = new ChatAdapter(this, messages);
        recyclerView.setAdapter(chatAdapter);
    }

    private void initViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("布吉");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar. setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        inputEdit = (EditText) findViewById(R.id.edt_input_content);
        sendView = (TextView) findViewById(R.id.tv_send_message);
        sendView.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The list's size does not depend on its content, which lets RecyclerView skip some layout
        // passes.
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Returns true only when the view is an EditText and the touch lies outside its window bounds.
     * Edges count as outside: with left 0 and width 100, x = 50 gives false and x = 100 gives
     * true.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view != null && view instanceof EditText) {
            // 获得当前获得焦点的View的坐标
            int[] leftTop = { 0, 0 };
            // 获取输入框当前的location位置
            view.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (event.getX() > left && event.getX() < right&& event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                // 点击位置不在EditText的区域
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the start of a touch is checked, so a drag or a release does not close the keyboard
        // again.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //隐藏软键盘
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                // v is not null here, because isTouchOutsideEditText returns false for a null
                // view.
                hideKeyboard(v.getWindowToken());
            }
        }
        //必不可少，否则所有的组件都不会有TouchEvent了
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_message:
                // The input is trimmed but not checked, so empty or all-space text is still added
                // as an empty message.
                String contents = inputEdit.getText().toString().trim();
                Log.e("LifeEailChatActivity","输入内容:" + contents);

                // sender is left null for the user's own messages; only the samples set it.
                ChatMessage msgInput = new ChatMessage();
                msgInput.content = contents;
                msgInput.sendTime = DateUtil.currentDateTime();
                msgInput.direction = "sent";
                messages.add(msgInput);
                // Scrolls to the new last index. After the six samples, the first sent message is
                // at index 6.
                recyclerView.smoothScrollToPosition(messages.size() - 1);
                // Hands the same list back to the adapter; what the adapter does with it decides
                // how the new row is drawn.
                chatAdapter.setMessages(messages);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                inputEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_chat);
        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
        initData();

    }

    /**
     * An inner, non-static class, so each message holds a reference to the activity. direction is
     * "sent" or "receive".
     */
    public class ChatMessage {
        public String content;
        public String sender;
        public String sendTime;
        public String direction;//sent,receive
    }
}
