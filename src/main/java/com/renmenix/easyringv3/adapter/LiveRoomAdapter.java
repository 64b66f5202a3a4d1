/*
 * Shows live rooms as rows. Each row has a thumbnail loaded by Glide, the room name with its
 * number, the room type, and an alarm switch set from the room's alarm value. Rows are recycled
 * through a view holder stored in the view tag. The adapter only displays data and registers no
 * listeners.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.ZhiboBean;
import com.renmenix.easyringv3.ui.ImageViewTarget;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class LiveRoomAdapter extends BaseAdapter {

    private Context context;
    private List<ZhiboBean> rooms;

    public LiveRoomAdapter(Context context, List<ZhiboBean> rooms) {
        super();
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new RoomViewHolder();

            convertView = View.inflate(context, R.layout.item_play_alarm, null);

            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_touxiang);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name_and_number);
            viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_room_type);
            viewHolder.alarmSwitch = (SwitchButton) convertView.findViewById(R.id.st_switch);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RoomViewHolder) convertView.getTag();
        }

        final ZhiboBean roomData = rooms.get(position);

        // Loads the image as a bitmap, center-cropped, cached on disk in every form and without a
        // fade. It shows the default video placeholder until the image arrives, and passes the
        // holder's ImageView to ImageViewTarget as the load target.
        Glide.with(context).load(roomData.getUrl()).asBitmap()
                .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()
                .placeholder(R.mipmap.life_circle_video_default)
                .into(new ImageViewTarget(viewHolder.avatarView));
        // The room number is appended in parentheses after a fixed label. For example, name "Hall"
        // and number 12 give "Hall (房间编号:12)".
        viewHolder.nameText.setText(roomData.getRoomName() + " (房间编号:" + roomData.getRoomNumber() + ")");
        viewHolder.typeText.setText(roomData.getRoomType());

        // 0开
        boolean alarmEnable = roomData.getAlarm().equals("0");
        // The switch is on only for the exact string "0". A null alarm value throws at the equals
        // call above.
        viewHolder.alarmSwitch.setChecked(alarmEnable);

        return convertView;
    }

    class RoomViewHolder {
        ImageView avatarView;
        TextView nameText, typeText;
        SwitchButton alarmSwitch;
    }
}
