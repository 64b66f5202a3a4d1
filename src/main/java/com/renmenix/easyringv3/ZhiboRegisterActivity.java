/*
 * Hosts a toolbar with a fixed title and one fragment container whose content it swaps. onCreate
 * sets the layout, then the toolbar, then the first fragment; later swaps go through
 * switchFragment, and currentFragment tracks which fragment is shown.
 */
package com.renmenix.easyringv3;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renmenix.easyringv3.state.ui.fragment.AlbumFragment;
import com.renmenix.easyringv3.state.ui.fragment.RegisterStepFragment;
import com.renmenix.easyringv3.state.ui.fragment.VideoListFragment;

public class ZhiboRegisterActivity extends BaseShareActivity implements View.OnClickListener {
    private TextView titleText;

    public RegisterStepFragment photoFragment;
    public VideoListFragment videoFragment;
    private AlbumFragment albumFragment;

    /**
     * The fragment now visible in album_fragment_content; switchFragment compares against it to
     * skip a swap to the same fragment.
     */
    public Fragment currentFragment;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("我要当主播");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ibtn_back_title);
        // The navigation icon only closes the activity.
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
        setContentView(R.layout.activity_zhibo_regsiter);
        initToolbar();
        showDefaultFragment(savedInstanceState);
    }

    public void showDefaultFragment(Bundle savedInstanceState) {
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // earlier fragments itself.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            // albumFragment is created once and reused if this runs again.
            if (albumFragment == null) albumFragment = new AlbumFragment(this);
            currentFragment = albumFragment;
            transaction.replace(R.id.album_fragment_content, currentFragment).commit();
        }
    }

    /**
     * Hides from rather than removing it, so it stays in the manager; to is added on its first use
     * and only shown after that. Calling it with the fragment that is already current does
     * nothing.
     */
    public void switchFragment(Fragment from, Fragment to) {
        if (currentFragment != to) {
            currentFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.anim_right_to_left_in, R.anim.anim_right_to_left_out);
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.album_fragment_content, to).commit();
            } else {
                transaction.hide(from).show(to).commit();
            }

        }
    }

    @Override
    public void onClick(View view) {
    }
}
