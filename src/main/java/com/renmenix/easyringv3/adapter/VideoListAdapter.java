/*
 * Lists local videos. Each row shows a name, a recording time that is hidden in mode 1, a
 * thumbnail bitmap, a play button and a checkbox. The play button opens VideoPalyActivity with the
 * row position and the "life_circle" source. Checking a box marks the bean as 1 and tells the
 * VideoCheckListener. Unchecking marks it as 2 without a callback. Both cases redraw the list.
 * setListener must be called before the first check, because the callback calls the listener
 * without a null check.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.VideoPalyActivity;
import com.renmenix.easyringv3.bean.AlbumBean;
import com.renmenix.easyringv3.commutil.DateUtil;

import java.util.Date;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    private List<AlbumBean> items;
    private Context context;
    /**
     * Starts at 0 from the constructor. setMode does not redraw, so a new mode shows only when
     * rows are next bound.
     */
    private int mode;
    private VideoCheckListener listener;

    public VideoListAdapter(Context context, List<AlbumBean> items) {
        this.context = context;
        this.items = items;
        mode = 0;
    }

    public void setListener(VideoCheckListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        VideoViewHolder holder;
        if (convertView == null) {
            holder = new VideoViewHolder();
            // Inflated only when no row is available for reuse. The holder in the tag keeps the
            // five child views for later binds.
            convertView = View.inflate(context, R.layout.item_album_video, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_cam_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_cam_time);
            holder.thumb = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.playButton = (ImageButton) convertView.findViewById(R.id.ibtn_play);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select_all);

            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        final AlbumBean bean = items.get(position);
        holder.nameView.setText(bean.getName());
        if(mode == 1){
            // The time view is set back to VISIBLE in the other branch.
            holder.timeView.setVisibility(View.GONE);
        }else{
            holder.timeView.setVisibility(View.VISIBLE);
            // The bean's time is used as epoch milliseconds for the Date before formatting.
            holder.timeView.setText(DateUtil.formatDateTime(new Date(bean.getTime())));
        }
        // The thumbnail comes straight from the bean's bitmap, with no loader or placeholder.
        holder.thumb.setImageBitmap(bean.getBitmap());

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 播放本地视频
                Intent intent = new Intent(context, VideoPalyActivity.class);
                // The extra key is spelled "postion", so the receiving screen must read that key.
                // The value is this row's index in the list.
                intent.putExtra("postion", position);
                intent.putExtra("way", "life_circle");
                context.startActivity(intent);
            }
        });

        // The checkbox is made visible on every bind, whatever the mode.
        holder.checkBox.setVisibility(View.VISIBLE);
        // 先取消监听，避免setChecked触发回调
        holder.checkBox.setOnCheckedChangeListener(null);
        // Only 1 shows as checked. Any other value, including 2 and 0, shows as unchecked.
        if (bean.getIsCheckOrVisi() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking calls the listener. For example, checking row 3 calls
                // onVideoChecked(3, bean), while unchecking it only sets the bean to 2.
                if (isChecked) {
                    bean.setIsCheckOrVisi(1);
                    listener.onVideoChecked(position, bean);
                } else {
                    bean.setIsCheckOrVisi(2);
                }
                // The redraw rebinds every row from its bean, so the boxes stay in line with the
                // stored values.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class VideoViewHolder{
        TextView nameView;
        TextView timeView;
        ImageView thumb;
        ImageButton playButton;
        CheckBox checkBox;
    }

    public  interface VideoCheckListener{
        void onVideoChecked(int position, AlbumBean bean);
    }
}
