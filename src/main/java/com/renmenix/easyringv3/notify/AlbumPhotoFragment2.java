/*
 * Lists the devices held in HostFragment.hostDevices in a vertical RecyclerView and, when a row is
 * tapped, opens AlbumPhotoActivity with that device's did as the "_did" extra. onCreateView builds
 * the adapter over the shared static list. onViewCreated then sets up the toolbar and title and
 * registers on the default EventBus, and onDestroyView unregisters. While the fragment is
 * registered, each Marker event re-binds the adapter to the current list on the main thread,
 * whatever the marker holds.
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
import com.renmenix.easyringv3.activity.AlbumPhotoActivity;
import com.renmenix.easyringv3.adapter.HostDevAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.data.common.Marker;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumPhotoFragment2 extends Fragment implements HostDevAdapter.ItemClickListener {

    /**
     * Created in onCreateView. EventBus registration only happens later, in onViewCreated, so the
     * Marker handler never sees this as null.
     */
    public HostDevAdapter adapter;
    private View offsetView;
    private Toolbar toolbar;
    private TextView titleText;
    private RecyclerView recyclerView;

    /**
     * Arguments are an empty Bundle; nothing is read back from them.
     */
    public static AlbumPhotoFragment2 newInstance() {
        AlbumPhotoFragment2 fragment = new AlbumPhotoFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemClick(int position) {
        // The position is looked up in the same static list the adapter shows, so if that list
        // shrank without a Marker refresh, get throws IndexOutOfBoundsException.
        HostDevBean _hostDevBean = HostFragment.hostDevices.get(position);
        Intent it = new Intent(getActivity(), AlbumPhotoActivity.class);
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
        // With no item animator, the full notifyDataSetChanged refresh redraws rows without change
        // animations.
        recyclerView.setItemAnimator(null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registration happens once per view in onViewCreated, so unregistering here keeps the
        // pair balanced. A second register of the same subscriber would make EventBus throw.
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
        // An alpha of 0 gives a fully transparent status bar, and the view_need_offset view is
        // pushed below it.
        StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, offsetView);
        this.setHasOptionsMenu(false);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so that only tv_title shows the heading.
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(R.string.album_phtot);
        // Registered last, once the adapter and views exist, because the Marker handler uses the
        // adapter right away.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAdapterWhenDeleteDevice(Marker marker) {
        Log.i("aaaa", "33----mHostDatas.size:" + HostFragment.hostDevices.size());
        // The list is passed in again so the adapter uses whatever HostFragment.hostDevices refers
        // to now.
        adapter.setDevices(HostFragment.hostDevices);
        adapter.notifyDataSetChanged();
    }


}
