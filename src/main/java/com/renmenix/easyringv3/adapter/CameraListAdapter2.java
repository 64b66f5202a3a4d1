/*
 * Binds a list of ToastUtil.CamInfo rows with a ViewHolder and passes every tap to one
 * ItemEventListener. The constructor starts selectedIndex at the row of the saved default channel.
 * The owner changes the list and the selection through refresh(). Each bind reads the saved
 * default again to label the default mark.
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
import com.renmenix.easyringv3.callback.ItemEventListener;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.util.ToastUtil;

import java.util.List;

/**
 * The cameras of a doorbell host in the live view. A row shows the camera name, whether it is
 * playing or offline, a "default" mark (pref "<did>defaultindex" holds the default channel) and a
 * settings icon. Tapping a row calls onItemDeleted(position) (play it), the settings icon
 * onItemSelected(position), the default mark onItemRenamed(position, did). The selected index is
 * the list position of the camera being played.
 */
public class CameraListAdapter2 extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * May be null, in which case the list shows no rows.
     */
    private List<ToastUtil.CamInfo> cameras;
    private final String did;
    private final int ch;
    /**
     * Position in cameras, not a channel number; "playing" is shown only on this row.
     */
    private int selectedIndex = 0;
    private ItemEventListener itemEventListener;

    public CameraListAdapter2(Context context, List<ToastUtil.CamInfo> cameras, String did, int ch) {
        this.context = context;
        this.cameras = cameras;
        this.did = did;
        this.ch = ch;
        this.inflater = LayoutInflater.from(context);
        // For a saved default "2" and channels [1, 2, 3], selectedIndex becomes 1. With no saved
        // value or no match, it stays 0.
        String dflt = CommUtil.getString(context, did + "defaultindex");
        for (int i = 0; cameras != null && i < cameras.size(); i++) {
            if (String.valueOf(cameras.get(i).channel).equals(dflt)) {
                selectedIndex = i;
                break;
            }
        }
    }

    public void setItemEventListener(ItemEventListener listener) {
        this.itemEventListener = listener;
    }

    /** Shows list and marks the camera at position selected as the selected one. */
    public void refresh(List<ToastUtil.CamInfo> list, int selected) {
        this.cameras = list;
        // A negative value keeps the previous selection and replaces only the list.
        if (selected >= 0) {
            this.selectedIndex = selected;
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return cameras == null ? 0 : cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return cameras.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static final class ViewHolder {
        TextView nameText;
        TextView stateText;
        TextView defaultText;
        ImageView settingImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.real_live_cam_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_cam_name);
            holder.stateText = (TextView) convertView.findViewById(R.id.tv_cam_state);
            holder.defaultText = (TextView) convertView.findViewById(R.id.tv_cam_default);
            holder.settingImage = (ImageView) convertView.findViewById(R.id.iv_cam_setting);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ToastUtil.CamInfo cam = cameras.get(position);
        holder.nameText.setText(ToastUtil.bytesToName(cam.name));
        // Offline status wins over playing. A camera that is marked playing but is not the
        // selected row shows an empty status.
        if (cam.status == 0) {
            holder.stateText.setText(context.getString(R.string.live_cam_offline));
        } else if (cam.playing && position == selectedIndex) {
            holder.stateText.setText(context.getString(R.string.live_cam_playing));
        } else {
            holder.stateText.setText("");
        }
        // The preference is read on every bind, so a new default shows after the next
        // notifyDataSetChanged without any state held in the adapter.
        boolean isDefault = String.valueOf(cam.channel).equals(CommUtil.getString(context, did + "defaultindex"));
        holder.defaultText.setText(context.getString(isDefault ? R.string.live_cam_default : R.string.live_cam_set_default));

        // Listeners are set on every bind because recycled rows are reused for other positions,
        // and each listener holds its own position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemEventListener != null) {
                    itemEventListener.onItemDeleted(position);
                }
            }
        });
        holder.settingImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemEventListener != null) {
                    itemEventListener.onItemSelected(position);
                }
            }
        });
        holder.defaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemEventListener != null) {
                    itemEventListener.onItemRenamed(position, did);
                }
            }
        });
        return convertView;
    }
}
