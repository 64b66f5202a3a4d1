/*
 * Shows the HostFragment.hostDevices devices in a vertical list, and a tapped row opens
 * AlbumVideoActivity with that device's did as the "_did" extra. onCreateView creates the adapter
 * over the shared static list, and onViewCreated configures the toolbar and title before
 * registering on the default EventBus. onDestroyView unregisters. While the fragment is
 * registered, any Marker event re-binds the adapter to the current list on the main thread and
 * redraws it.
 */
package com.renmenix.easyringv3.notify;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.activity.AlbumVideoActivity;
import com.renmenix.easyringv3.adapter.HostDevAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.data.common.Marker;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumVideoFragment2 extends Fragment implements HostDevAdapter.ItemClickListener {

    /**
     * Assigned in onCreateView, which runs before the EventBus registration in onViewCreated, so
     * the Marker handler always finds it set.
     */
    public HostDevAdapter adapter;
    private View offsetView;
    private Toolbar toolbar;
    private TextView titleText;
    private RecyclerView recyclerView;


    /**
     * Attaches an empty arguments Bundle; no argument is read anywhere in the fragment.
     */
    public static AlbumVideoFragment2 newInstance() {
        AlbumVideoFragment2 fragment = new AlbumVideoFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position) {
        // The index comes from the adapter built on this same static list. A list that shrank
        // without a Marker refresh makes get throw IndexOutOfBoundsException.
        HostDevBean _hostDevBean = HostFragment.hostDevices.get(position);
        Intent it = new Intent(getActivity(), AlbumVideoActivity.class);
        it.putExtra("_did",_hostDevBean.did);
        startActivity(it);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_three, container, false);
        adapter = new HostDevAdapter(getActivity(), HostFragment.hostDevices);
        adapter.setClickListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_photos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        // Clearing the animator makes the notifyDataSetChanged refreshes redraw rows without
        // change animations.
        recyclerView.setItemAnimator(null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with the single register in onViewCreated for each view, since EventBus
        // throws on a duplicate register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        offsetView = view.findViewById(R.id.view_need_offset);
        // Alpha 0 makes the status bar fully transparent and moves view_need_offset down below it.
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, offsetView);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // The title is left blank on the toolbar itself; tv_title carries the visible heading.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(R.string.album_video);
        // Registration comes after the adapter and views are ready, because a Marker event touches
        // the adapter immediately.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAdapterWhenDeleteDevice(Marker marker) {
        Log.i("aaaa", "44----mHostDatas.size:" + HostFragment.hostDevices.size());
        // The adapter is re-pointed at the current HostFragment.hostDevices reference before the
        // full redraw.
        adapter.setDevices(HostFragment.hostDevices);
        adapter.notifyDataSetChanged();
    }


}
