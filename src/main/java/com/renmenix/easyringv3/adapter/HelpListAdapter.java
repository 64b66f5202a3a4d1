/*
 * Binds each map in the data list to one help row, reading the icon and text by key with a
 * fallback for missing or wrongly typed values. The list is kept by reference as given, so changes
 * to it show after notifyDataSetChanged.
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

import java.util.List;
import java.util.Map;

/**
 * Rows of the help dialog (HelpDialog): each map holds "icon" (a drawable resource id) and
 * "desc" (the text).
 */
public class HelpListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Map<String, Object>> data;

    public HelpListAdapter(Context context, List<Map<String, Object>> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_help_list, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_help_icon);
        TextView desc = (TextView) convertView.findViewById(R.id.tv_help_desc);

        Map<String, Object> item = data.get(position);
        Object res = item.get("icon");
        // Only an Integer counts as a resource id. Anything else clears the image, so a reused row
        // does not keep the icon of the row it showed before.
        if (res instanceof Integer) {
            icon.setImageResource((Integer) res);
        } else {
            icon.setImageDrawable(null);
        }
        Object text = item.get("desc");
        // A missing desc shows as empty text, for the same reason.
        desc.setText(text == null ? "" : text.toString());
        return convertView;
    }
}
