/*
 * Shows the about screen: a toolbar titled with the about string, the app's version name, and a
 * policy text that opens the privacy_policy activity. onCreate sets the layout, makes the status
 * bar translucent over the offset view, wires the views through initViews, and then calls
 * getVersion on the DeviceConnectionManager singleton. A handler refreshes a device adapter on
 * message codes 1 and 2, but only while adapterReady is true.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.adapter.DeviceAdapter;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.jaeger.library.StatusBarUtil;

import java.io.File;

/**
 * 显示程序的一些信息和使用说明的Activity
 */
public class PersonSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout useGuideLayout;
    private TextView policyText;
    private TextView versionText;
    private TextView titleView;
    private View offsetView;

    /**
     * When false, messages 1 and 2 are consumed without refreshing the adapter.
     */
    public boolean adapterReady = true;

    private DeviceAdapter adapter;

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (adapterReady) {
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case 2:
                    // For code 2, msg.obj must be a File or null, or this cast throws
                    // ClassCastException.
                    File file = (File) msg.obj;
                    if (adapterReady) {
                        adapter.notifyDataSetChanged();
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Must run after setContentView, because every findViewById here searches the content layout.
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.about);
        // The toolbar's own title is emptied so only the tv_title text, set to the about string,
        // is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation hands code 15 and the extra logout="no" to a caller that used
                // startActivityForResult.
                Intent intent = new Intent();
                intent.putExtra("logout", "no");
                setResult(15, intent);
                finish();
            }
        });
        versionText = (TextView) findViewById(R.id.tv_version);
        policyText = (TextView) findViewById(R.id.tv_policy);
        policyText.setOnClickListener(this);
        useGuideLayout = (RelativeLayout) findViewById(R.id.rl_use_shouce);
        useGuideLayout.setOnClickListener(this);

        showVersion();
    }

    /**
     * Reads versionName for this app's own package, so the text becomes the version string, a
     * space, then that name. If the lookup throws NameNotFoundException, the stack trace is
     * printed and the text is left as the layout set it.
     */
    private void showVersion() {
        try {
            PackageManager pm = getPackageManager();
            String versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText(getString(R.string.version) + " " + versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only tv_policy is handled, and it opens the privacy_policy activity.
        switch (id) {
            case R.id.tv_policy:
                Intent intent = new Intent(this, privacy_policy.class);
                startActivity(intent);
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center_setting);

        // 设置内容区域直接覆盖状态栏，并将状态栏设置为透明
        StatusBarUtil.setTranslucentForImageView(this, 0, offsetView= findViewById(R.id.view_need_offset));

        // Runs after setContentView so the views it looks up exist.
        initViews();

        DeviceConnectionManager.getInstance().getVersion();
    }

}
