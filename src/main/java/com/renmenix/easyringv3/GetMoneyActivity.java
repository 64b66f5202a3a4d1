/*
 * Shows a screen with a fixed title whose only behaviour is a toolbar back arrow that closes it;
 * onCreate inflates the layout and then sets up the toolbar.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class GetMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView titleView;

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("提现");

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_money);
        initToolbar();
    }

    @Override
    public void onClick(View v) {

    }
}
