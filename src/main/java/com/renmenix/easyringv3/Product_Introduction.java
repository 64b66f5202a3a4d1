package com.renmenix.easyringv3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaeger.library.StatusBarUtil;

/**
 * The user agreement behind the agreement link of the registration screen (RegisterActivity,
 * tv_pp). Text only; the toolbar's back arrow closes it. privacy_policy shows its own title and
 * text on the same screen.
 */
public class Product_Introduction extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_introduction);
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
        titleView.setText(titleRes());
        TextView textView = (TextView) findViewById(R.id.tv_agreement_text);
        textView.setText(textRes());
    }

    protected int titleRes() {
        return R.string.a07_agreement_title;
    }

    protected int textRes() {
        return R.string.a07_agreement_text;
    }
}
