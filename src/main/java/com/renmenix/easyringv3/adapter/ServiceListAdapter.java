/*
 * Backs a checkable list in one of two modes: mode 0 lists the MoreServiceDetailBean plans of one
 * MoreServiceBean, and any other mode lists HostDevBean devices. getCount, getItem and getView all
 * branch on mode, so only the matching list is read. Each row shows a text and a checkbox that
 * mirrors the entry's check flag. A tap hands the entry and position to onServiceClick or
 * onDeviceClick for the subclass to handle. The adapter never changes check flags itself.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.MoreServiceBean;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;

import java.util.List;
import java.util.Random;

public abstract class ServiceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MoreServiceDetailBean> services;
    private List<HostDevBean> devices;
    private MoreServiceBean service;
    private Context context;
    private int mode = 0;

    /**
     * This constructor leaves services null, so it needs a nonzero mode. With mode 0, getCount
     * would throw.
     */
    public ServiceListAdapter(Context context, List<HostDevBean> devices, MoreServiceBean service, int mode) {
        this.mode = mode;
        this.devices = devices;
        this.service = service;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fixes mode 0. devices stays null and is not read in this mode.
     */
    public ServiceListAdapter(Context context, List<MoreServiceDetailBean> services, MoreServiceBean service) {
        this.mode = 0;
        this.services = services;
        this.context = context;
        this.service = service;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private int[] pointIcons = {
            R.mipmap.add_point1, R.mipmap.add_point2, R.mipmap.add_point3, R.mipmap.add_point4
    };

    /**
     * Chooses one of the four point icons at random on every bind, so a plan row's icon can differ
     * after rebinding. Bounds must be set for setCompoundDrawables to draw the icon.
     */
    public void setRandomIcon(TextView textView) {
        Random random = new Random();
        int index = random.nextInt(4);
        Drawable icon = context.getResources().getDrawable(pointIcons[index]);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawables(icon, null, null, null);
    }

    public final class ServiceViewHolder {
        public TextView nameText;
        public CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return mode == 0 ? services.size() : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return mode == 0 ? services.get(position) : devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_fuwu, null);
            viewHolder = new ServiceViewHolder();

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_all);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ServiceViewHolder) convertView.getTag();
        }

        if (mode == 0) {
            final MoreServiceDetailBean data = services.get(position);

            // Service numbers P001 and V001 describe plans by validity: a plan with vilidetime 3
            // reads circular_storage, then "3", then service_month. Every other service shows its
            // message, the service_number text, a space, the price and the yuan suffix.
            if (service.getServiceno().equals("P001") || service.getServiceno().equals("V001")) {
                viewHolder.nameText.setText(context.getString(R.string.circular_storage) + data.getVilidetime() + context.getString(R.string.service_month));
                setRandomIcon(viewHolder.nameText);
                viewHolder.checkBox.setChecked(data.isCheck());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onServiceClick(data, position);
                    }
                });
            } else {
                viewHolder.nameText.setText(data.getMesg() + context.getString(R.string.service_number) + " " + data.getPrice() + context.getString(R.string.yuan));
                setRandomIcon(viewHolder.nameText);
                viewHolder.checkBox.setChecked(data.isCheck());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onServiceClick(data, position);
                    }
                });
            }
        } else {
            // Device rows show name and did separated by two spaces and get no point icon.
            final HostDevBean data = devices.get(position);
            viewHolder.nameText.setText(data.name + "  " + data.did);
            viewHolder.checkBox.setChecked(data.isCheck());
            // Listeners are replaced on each bind, so a recycled row reports the entry and
            // position it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeviceClick(data, position);
                }
            });
        }

        return convertView;
    }

    public abstract void onServiceClick(MoreServiceDetailBean data, int position);
    public abstract void onDeviceClick(HostDevBean data, int position);
}
