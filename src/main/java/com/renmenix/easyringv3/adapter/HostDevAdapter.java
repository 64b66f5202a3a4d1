/*
 * Binds a list of HostDevBean devices to RecyclerView rows that show each device's name and did.
 * Row taps are reported by position through an optional ItemClickListener. HostDevBean values are
 * read as CameraData, so the name and did fields come from that type.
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

public class HostDevAdapter extends RecyclerView.Adapter<HostDevAdapter.DevViewHolder> {

    private ItemClickListener clickListener;
    private List<HostDevBean> devices;
    private LayoutInflater inflater;
    private Context context;

    public HostDevAdapter(Context context, List<HostDevBean> devices) {
        this.devices = devices;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The click handler is attached only when a listener is already set at bind time, so
     * setClickListener has to come before rows are bound. The reported position is the one
     * captured at this bind.
     */
    @Override
    public void onBindViewHolder(DevViewHolder holder, final int position) {
        CameraData device = devices.get(position);
        final String did = device.did;
        holder.nameText.setText(device.name);
        holder.didText.setText(did);
        if (clickListener != null) {
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DevViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout parameters on the row's XML root are not
        // applied.
        View view = inflater.inflate(R.layout.photos_list_item_new, null);
        return new DevViewHolder(view);
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only swaps the reference. RecyclerView redraws after the caller sends a notify call such as
     * notifyDataSetChanged.
     */
    public void setDevices(List<HostDevBean> devices) {
        this.devices = devices;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    class DevViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout contentLayout;
        TextView nameText;
        TextView didText;

        public DevViewHolder(View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_index_content);
            nameText = (TextView) itemView.findViewById(R.id.tv_dev_name);
            didText = (TextView) itemView.findViewById(R.id.tv_dev_did);
        }
    }
}
