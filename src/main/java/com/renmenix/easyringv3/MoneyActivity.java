/*
 * Wallet screen: a toolbar whose back arrow finishes the activity, and a row that opens
 * GetMoneyActivity. initViews looks views up in the layout set just before it, so the
 * setContentView-then-initViews order in onCreate is required.
 */
package com.renmenix.easyringv3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class MoneyActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        initViews();
    }
    private TextView titleView;
    private RelativeLayout getMoneyLayout;
    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView=(TextView)findViewById(R.id.tv_title);
        titleView.setText("钱包");
        // The toolbar's own title is emptied so only the centred TextView title shows once the
        // toolbar becomes the action bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoneyActivity.this.finish();
            }
        });
        getMoneyLayout=(RelativeLayout)findViewById(R.id.rl_get_money);
        getMoneyLayout.setOnClickListener(this);
    }

    /**
     * Only the rl_get_money row is registered with this listener. Each tap starts a new
     * GetMoneyActivity on top of this one, which stays on the back stack.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_get_money:
                Intent inGet=new Intent(MoneyActivity.this,GetMoneyActivity.class);
                startActivity(inGet);
                break;
        }
    }
}
