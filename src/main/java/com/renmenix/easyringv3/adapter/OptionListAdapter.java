/*
 * Shows each MoreServiceDetailBean as a select_sound_item row with its description and a check
 * image that is visible only when isCheck is true. The list is held by reference, so toggling
 * isCheck on a bean and calling notifyDataSetChanged updates the marks.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;

import java.util.List;

/**
 * Rows of HostSettingDialog: the option's description and a check mark when it is checked.
 */
public class OptionListAdapter extends BaseAdapter {
    private List<MoreServiceDetailBean> options;
    private LayoutInflater inflater;
    private int type;

    public OptionListAdapter(Context context, List<MoreServiceDetailBean> options, int type) {
        this.options = options;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_sound_item, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_sound);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.iv_sound);
        MoreServiceDetailBean option = options.get(position);
        nameView.setText(option.getDes());
        // INVISIBLE rather than GONE keeps the check's space, so descriptions stay aligned whether
        // a row is checked or not. The visibility is set on every bind because rows are reused.
        checkView.setVisibility(option.isCheck() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
