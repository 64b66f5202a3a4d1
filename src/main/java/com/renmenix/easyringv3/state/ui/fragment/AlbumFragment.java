/*
 * Inflates the first registration step and handles its next button. A tap asks the hosting
 * ZhiboRegisterActivity to swap its current fragment for the step-two fragment. That fragment is
 * created and stored on the activity the first time, so later taps reuse the same instance.
 */
package com.renmenix.easyringv3.state.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.ZhiboRegisterActivity;

/**
 * First step of the streamer registration shown by ZhiboRegisterActivity: a hint and a next
 * button that moves on to the second step (RegisterStepFragment) through switchFragment.
 */
public class AlbumFragment extends Fragment implements View.OnClickListener {
    private ZhiboRegisterActivity registerActivity;

    /** Used by the framework when it recreates the fragment. */
    public AlbumFragment() {
    }

    public AlbumFragment(ZhiboRegisterActivity registerActivity) {
        this.registerActivity = registerActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zhibo_album, container, false);
        view.findViewById(R.id.btn_album_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_album_next) {
            // The activity passed to the constructor is used when present. After the framework
            // recreates the fragment through the empty constructor, that field is null, so the
            // host activity is cast instead.
            ZhiboRegisterActivity activity = registerActivity != null ? registerActivity : (ZhiboRegisterActivity) getActivity();
            if (activity.photoFragment == null) {
                activity.photoFragment = new RegisterStepFragment();
            }
            activity.switchFragment(activity.currentFragment, activity.photoFragment);
        }
    }
}
