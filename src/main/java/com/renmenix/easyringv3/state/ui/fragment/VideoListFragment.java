package com.renmenix.easyringv3.state.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * Video list page of the live-room registration screen; it has no content of its own.
 */
public class VideoListFragment extends Fragment {
}
