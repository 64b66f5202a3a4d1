/*
 * Screen with a toolbar whose back arrow finishes the activity and a fixed title set on tv_title;
 * it stores the "did" extra from the launching intent in deviceId.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class HostLogActivity extends AppCompatActivity {

    private TextView titleView;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_recode);
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("did");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("设备记录");
        // The toolbar's own title is cleared so that only tv_title's text is shown.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
