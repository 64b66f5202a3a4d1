/*
 * Binds a list of string maps to sound rows. Each map's "showName" value is shown as text, and its
 * "isChecked" value decides whether the check mark appears. Rows are reused through a holder kept
 * in the view tag, and setSounds replaces the list and rebinds.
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

public class SoundAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> sounds;
    private LayoutInflater inflater;

    public SoundAdapter(Context context, List<Map<String, String>> sounds) {
        super();
        this.context = context;
        this.sounds = sounds;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps in a new list and asks the attached view to redraw.
     */
    public void setSounds(List<Map<String, String>> sounds) {
        this.sounds = sounds;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sounds.size();
    }

    @Override
    public Object getItem(int position) {
        return sounds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SoundViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_sound_item, null);
            holder = new SoundViewHolder();

            holder.nameView = (TextView) convertView.findViewById(R.id.tv_sound);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_sound);

            convertView.setTag(holder);
        } else {
            holder = (SoundViewHolder) convertView.getTag();
        }

        Map<String, String> sound = sounds.get(position);
        // A null map leaves the reused row showing the previous entry's name and mark.
        if ( sound != null) {
            holder.nameView.setText(sound.get("showName"));

            String checked = sounds.get(position).get("isChecked");
            // Only the string "1" shows the mark; any other value, a missing key included, hides
            // it. INVISIBLE rather than GONE keeps the mark's space in the layout.
            if ("1".equals(checked)) {// 显示
                holder.checkView.setVisibility(View.VISIBLE);
            } else {// 不显示
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private class SoundViewHolder {
        private TextView nameView;
        private ImageView checkView;
    }

}
