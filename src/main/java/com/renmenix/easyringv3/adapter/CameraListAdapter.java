/*
 * Backs a list of camera or device rows in one row layout, in one of two modes fixed at
 * construction: mode 0 shows ScamraListBean entries and any other mode shows DeviceInfo entries.
 * getCount, getItem and getView all branch on the same mode field, so only the list that matches
 * it is read. Each bound row gets a randomly chosen point icon and a flag that is shown or hidden
 * per entry. It also gets a click handler that forwards the entry to one of two abstract callbacks
 * that subclasses implement.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.ScamraListBean;
import com.renmenix.easyringv3.util.DeviceInfo;

import java.util.List;
import java.util.Random;

public abstract class CameraListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DeviceInfo> items;
    private List<ScamraListBean> cameras;
    private Context context;
    /**
     * Selects the data source: 0 means cameras, any other value means items. The list for the
     * other mode stays null.
     */
    private int mode = 0;

    public CameraListAdapter(Context context, List<ScamraListBean> cameras) {
        this.cameras = cameras;
        this.mode = 0;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * This constructor needs a nonzero mode. With 0, getCount reads cameras, which stays null
     * here, and throws NullPointerException.
     */
    public CameraListAdapter(Context context, List<DeviceInfo> items, int mode) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private int[] pointIcons = {
            R.mipmap.add_point1, R.mipmap.add_point2, R.mipmap.add_point3, R.mipmap.add_point4
    };

    /**
     * Picks one of the four point icons with a fresh Random on each call, so a row's icon can
     * change every time it is rebound. setBounds is needed because setCompoundDrawables draws
     * nothing for a drawable without bounds.
     */
    public void setRandomIcon(TextView textView) {
        Random random = new Random();
        // nextInt(4) yields 0 to 3, matching the four entries of pointIcons.
        int index = random.nextInt(4);
        Drawable icon = context.getResources().getDrawable(pointIcons[index]);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawables(icon, null, null, null);
    }

    public final class ItemViewHolder {
        public TextView nameText;
        public TextView flagText;
    }

    @Override
    public int getCount() {
        return mode == 0 ? cameras.size() : items.size();
    }

    @Override
    public Object getItem(int position) {
        return mode == 0 ? cameras.get(position) : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        // Inflates only when no recycled row is offered, and caches the two TextViews in the tag
        // so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.add_host_cam_item, null);
            holder = new ItemViewHolder();

            holder.nameText = (TextView) convertView.findViewById(R.id.tv_sensor_name);
            holder.flagText = (TextView) convertView.findViewById(R.id.tv_add_flag);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        if (mode == 0) {
            final ScamraListBean data = cameras.get(position);
            holder.nameText.setText(data.getCamID());
            setRandomIcon(holder.nameText);

            // INVISIBLE rather than GONE keeps the flag's space, so names stay aligned whether or
            // not the camera is marked added.
            if (data.isAdded()) {
                holder.flagText.setVisibility(View.VISIBLE);
            } else {
                holder.flagText.setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on every bind, so a recycled row forwards the entry now at
            // this position rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCameraClick(data);
                }
            });
        } else {
            final DeviceInfo data = items.get(position);
            holder.nameText.setText(data.getUid());
            setRandomIcon(holder.nameText);

            if (data.isOnline()) {
                holder.flagText.setVisibility(View.VISIBLE);
            } else {
                holder.flagText.setVisibility(View.INVISIBLE);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(data);
                }
            });
        }

        return convertView;
    }

    /**
     * Called from a row tap in mode 0 with that row's camera; onItemClick serves every other mode.
     */
    protected abstract void onCameraClick(ScamraListBean camera);
    protected abstract void onItemClick(DeviceInfo data);
}
