/*
 * Binds a RecyclerView of devices, showing each HostDevBean's name and did and reporting row taps
 * by adapter position to an OnDeviceClickListener. A click handler is attached only if a listener
 * is already set when the row is bound, so the listener should be set before rows bind.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.CameraData;
import com.renmenix.easyringv3.bean.HostDevBean;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
	private List<HostDevBean> devices;
	private LayoutInflater inflater;
    private OnDeviceClickListener listener;
    private Context context;
	public DeviceListAdapter(Context context, List<HostDevBean> devices) {
		this.devices = devices;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.photos_list_item_new, null);
		return new DeviceViewHolder(view);
	}

	@Override
	public void onBindViewHolder(DeviceViewHolder holder, final int position) {
		// Assigning the cast HostDevBean to a CameraData variable compiles only because
		// HostDevBean is a CameraData. The name and did fields are read through that type.
		final CameraData bean = (HostDevBean)devices.get(position);
		final String did = bean.did;
		holder.nameText.setText(bean.name);
		holder.didText.setText(did);
        // Rows bound before a listener was set get no click handler until they are bound again.
        if (listener != null) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
	}


    @Override
	public int getItemCount() {
		return devices.size();
	}


    class DeviceViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout itemLayout;
		TextView nameText;
		TextView didText;
		public DeviceViewHolder(View view) {
			super(view);
			itemLayout = (RelativeLayout) view.findViewById(R.id.rl_index_content);
			nameText = (TextView)view.findViewById(R.id.tv_dev_name);
			didText = (TextView)view.findViewById(R.id.tv_dev_did);

		}

	}

	public void setOnItemClickListener(OnDeviceClickListener listener) {
		this.listener = listener;
	}

    public interface OnDeviceClickListener {
	    void onItemClick(int position);
    }

	/**
	 * No notify call is made here, so the RecyclerView shows the new list only after the caller
	 * notifies the adapter.
	 */
	public void setDevices(List<HostDevBean> devices) {
		this.devices = devices;
	}

}
