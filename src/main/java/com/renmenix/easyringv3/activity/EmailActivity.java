/*
 * Shows a fixed set of five sample mail items, built in code, in a vertical RecyclerView, and
 * opens the chat screen when any row is tapped. initViews sets up the toolbar and the list first,
 * then loadMails fills mailList and attaches the adapter, so that order in onCreate is required.
 */
package com.renmenix.easyringv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.EmailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块：电子邮箱
 */
public class EmailActivity extends AppCompatActivity implements EmailAdapter.EmailItemClickListener {

    private TextView titleView;
    EmailAdapter adapter;
    private RecyclerView recyclerView;
    List<EmailItem> mailList = new ArrayList<>();

    /**
     * Needs recyclerView from initViews; called before it, setAdapter would have no view to use.
     */
    private void loadMails() {
        EmailActivity.EmailItem email1 = new EmailActivity.EmailItem();
        email1.content = "近日，中共中央办公厅印发";
        email1.sender = "赵明";
        email1.time = "2016年11月11日 上午 10:30";

        EmailActivity.EmailItem email2 = new EmailActivity.EmailItem();
        email2.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        email2.sender = "孙亮";
        email2.time = "2016年11月13日 上午 10:35";

        EmailActivity.EmailItem email3 = new EmailActivity.EmailItem();
        email3.content = "国家监察“体改”既是对党的监督的强化，也是对党的领导的实化";
        email3.sender = "周文";
        email3.time = "2016年11月19日 上午 10:45";

        EmailActivity.EmailItem email4 = new EmailActivity.EmailItem();
        email4.content = "近日，中共中央办公厅印发《关于在北京市、山西省、浙江省开展国家监察体制改革试点方案》";
        email4.sender = "吴涛";
        email4.time = "2016年11月18日 上午 10:35";

        EmailActivity.EmailItem email5 = new EmailActivity.EmailItem();
        email5.content = "习近平总书记强调：“全面依法治国，核心是坚持党的领导、人民当家作主、依法治国有机统一";
        email5.sender = "郑宇";
        email5.time = "2016年11月15日 上午 11:35";

        // Items are added in this order, which is the order the adapter receives them; they are
        // not sorted by time.
        mailList.add(email1);
        mailList.add(email2);
        mailList.add(email3);
        mailList.add(email4);
        mailList.add(email5);

        adapter = new EmailAdapter(this, mailList);
        recyclerView.setAdapter(adapter);
        // The listener is set after setAdapter; the adapter holds it for later taps.
        adapter.setOnItemClickListener(this);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.person_center_email);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that item changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initViews();
        loadMails();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The tapped position is only logged; no extra is passed, so every row opens the same chat
        // screen.
        Intent intent = new Intent(this, LifeEmailChatActivity.class);
        startActivity(intent);
        Log.e("EmailActivity", "postion的值:" + position);
    }

    /**
     * A non-static inner class, so each instance is tied to an EmailActivity, which is why
     * loadMails creates them from an instance method.
     */
    public class EmailItem {
        public String sender;
        public String time;
        public String content;
    }


}
