package com.renmenix.easyringv3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmenix.easyringv3.R;

/**
 * Sharing an own device with friends (started from the device tab's share button with the
 * device's "did" and its server id "deviceId"). No share request exists in the app, so the screen
 * shows which device is meant and that sharing is not offered.
 */
public class FirendListOfDeviceShareActivity extends AppCompatActivity {

    private String did;
    private int deviceId;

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
    }
}
