/*
 * Shows the activity_test1 layout with no state, listeners or other setup.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class Test1 extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test1);
    }
}
