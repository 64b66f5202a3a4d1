/*
 * Shows the host devices held in HostFragment.hostDevices as a vertical list, and opens
 * EventList00Activity for a tapped host only when its online state is 2. The adapter reads that
 * same shared list. While the view exists, a Marker event posted on EventBus hands the list to the
 * adapter again and redraws it. Registration happens in onViewCreated and is undone in
 * onDestroyView.
 */
package com.renmenix.easyringv3.notify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.EventList00Activity;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.adapter.DeviceListAdapter;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.data.common.Marker;
import com.renmenix.easyringv3.util.ToastUtil;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HostListFragment extends Fragment implements DeviceListAdapter.OnDeviceClickListener {

    private Toolbar toolbar;
    private TextView titleView;

    private RecyclerView recyclerView;
    public DeviceListAdapter adapter;

    private View offsetView;

    public static HostListFragment newInstance(){
        HostListFragment f = new HostListFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onItemClick(int position) {
    	// position indexes HostFragment.hostDevices directly, because onCreateView built the
    	// adapter from that same list, so the row order and the list order match.
    	HostDevBean host = HostFragment.hostDevices.get(position);
    	
    	if(isDeviceReady(getContext(), host))
    	{
			//执行到这里，那么肯定是已经连接上了
			Intent intent = new Intent(getActivity(), EventList00Activity.class);
			intent.putExtra("_did", host.did);
			startActivity(intent);
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_one, container, false);
        
        // The adapter gets the shared static list rather than its own data, so changes made
        // elsewhere show up after notifyDataSetChanged.
        adapter = new DeviceListAdapter(getActivity(), HostFragment.hostDevices);
        adapter.setOnItemClickListener(this);
        
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_photos);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        // With no item animator, the full refresh in refreshAdapterWhenDeleteDevice redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //撤销对事件的订阅
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        offsetView = view.findViewById(R.id.view_need_offset);
		StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, offsetView);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.host_event);

        //监听事件
        EventBus.getDefault().register(this);
    }

    //有个地方删除了设备，同步通知到其他地方
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAdapterWhenDeleteDevice(Marker sticky){
    	// The payload is not read: any Marker event just points the adapter at
    	// HostFragment.hostDevices again and redraws every row.
    	adapter.setDevices(HostFragment.hostDevices);
    	adapter.notifyDataSetChanged();
    }
    
	/**
	 * Maps the host's online state to a yes or no. 2 returns true. 1, 3 and 0 show a connecting,
	 * wrong-password or disconnected toast and return false. Any other value returns false without
	 * a message.
	 */
	public boolean isDeviceReady(Context context, HostDevBean dev) {
		// 判断是否连接
		if (dev.online == 2) {
			// 已连接
			return true;
		} else if (dev.online == 1) {
			// 正在连接
			ToastUtil.showToast(context, context.getString(R.string.connstus_connecting));
			return false;
		} else if (dev.online == 3) {
			// 密码错误
			ToastUtil.showToast(context, context.getString(R.string.connstus_wrong_password));
			return false;
		} else if (dev.online == 0) {
			// 未连接
			ToastUtil.showToast(context, context.getString(R.string.connstus_disconnect));
			return false;
		}

		return false;
	}
}
