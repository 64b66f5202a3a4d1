/*
 * Binds HostDevBean entries to item_host rows. Each bind chooses the state text, the
 * battery/signal line, the menu visibility, and a thumbnail taken from preferences or the bean's
 * path. Clicks are resolved to the row's current position and handed to OnItemActionListener. The
 * menu button is the exception: it flips the bean's flg_show_menu and rebinds the row itself. The
 * list is shared with the caller, so refreshItem or a notify call is needed for changes to show.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device tab (HostFragment): thumbnail, name, connection state, battery/signal, a
 * shared-device mark and a menu (share, settings, delete). A tap on the thumbnail asks for the
 * live view. Every action reports the row position to the OnItemActionListener.
 */
public class HostAdapter extends RecyclerView.Adapter<HostAdapter.HostHolder> {

    public interface OnItemActionListener {
        void onDeleteClick(int position);

        void onPreviewClick(int position);

        void onShareClick(int position);

        void onSettingClick(int position);
    }

    private Context context;
    /**
     * Never null, because setData replaces a null list with an empty one, so getItemCount and
     * refreshItem need no null check.
     */
    private List<HostDevBean> hosts = new ArrayList<>();
    private OnItemActionListener listener;

    public HostAdapter(Context context, List<HostDevBean> hosts) {
        this.context = context;
        setData(hosts);
    }

    public void setData(List<HostDevBean> hosts) {
        // Only the reference changes and nothing is notified here. A caller swapping lists after
        // the adapter is attached has to call notifyDataSetChanged itself.
        this.hosts = hosts != null ? hosts : new ArrayList<HostDevBean>();
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** Rebinds the row of the host with this did. */
    public void refreshItem(String did) {
        if (did == null) return;
        // Stops at the first match, so if two hosts share a did, only the earlier row is rebound.
        for (int i = 0; i < hosts.size(); i++) {
            if (did.equals(hosts.get(i).did)) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }

    @Override
    public HostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_host, parent, false);
        return new HostHolder(view);
    }

    @Override
    public void onBindViewHolder(final HostHolder holder, int position) {
        final HostDevBean host = hosts.get(position);

        holder.nameText.setText(host.name);
        holder.stateText.setText(stateText(host.online));

        // The line shows only for a connected host with some reading. Power 80 with signal 0 shows
        // it, 0 and 0 hides it, and any other state hides it whatever the values.
        if (host.online == HostDevBean.DEV_CONNECTED && (host.power > 0 || host.signal > 0)) {
            holder.powerText.setText(context.getString(R.string.a02_power_signal, host.power, host.signal));
            holder.powerText.setVisibility(View.VISIBLE);
        } else {
            holder.powerText.setVisibility(View.GONE);
        }

        holder.shareText.setVisibility(host.isShareDevice ? View.VISIBLE : View.GONE);
        // The open or closed menu survives rebinds because the flag lives in the bean, not the
        // holder. A reused holder therefore takes the menu state of its new host.
        holder.menuLayout.setVisibility(host.flg_show_menu == 1 ? View.VISIBLE : View.GONE);

        Bitmap thumb = loadThumbnail(host);
        if (thumb != null) {
            holder.snapshotImage.setImageBitmap(thumb);
        } else {
            holder.snapshotImage.setImageResource(R.mipmap.album_defalut);
        }

        holder.snapshotImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than captured at bind time, so a
                // row that moved after an insert or removal reports where it is now. During a
                // pending removal it can be RecyclerView.NO_POSITION.
                if (listener != null) listener.onPreviewClick(holder.getAdapterPosition());
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between 1 and 0. Any other stored value counts as closed and becomes 1.
                host.flg_show_menu = host.flg_show_menu == 1 ? 0 : 1;
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onShareClick(holder.getAdapterPosition());
            }
        });
        holder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSettingClick(holder.getAdapterPosition());
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDeleteClick(holder.getAdapterPosition());
            }
        });
    }

    private String stateText(int online) {
        // DEV_CONNECTING, DEV_CONNECTED and DEV_PWD_WRONG each get their own text. Every other
        // value, including unknown ones, reads as disconnected.
        switch (online) {
            case HostDevBean.DEV_CONNECTING:
                return context.getString(R.string.connstus_connecting);
            case HostDevBean.DEV_CONNECTED:
                return context.getString(R.string.connstus_connected);
            case HostDevBean.DEV_PWD_WRONG:
                return context.getString(R.string.connstus_wrong_password);
            default:
                return context.getString(R.string.connstus_disconnect);
        }
    }

    /** The device photo (pref <did>_fullimage), else the last live-view snapshot, else path. */
    private Bitmap loadThumbnail(HostDevBean host) {
        String file = CommUtil.getStringPref(context, host.did + "_fullimage");
        // Falls back in order: the <did>_fullimage preference, then <did>snapshot (with no
        // underscore), then host.path. The first non-empty one is chosen even if its file is gone.
        if (file.length() == 0) {
            file = CommUtil.getStringPref(context, host.did + "snapshot");
        }
        if (file.length() == 0 && host.path != null) {
            file = host.path;
        }
        // An empty choice or a path that is not a regular file returns null. decodeFile also gives
        // null for a file it cannot decode. In both cases the caller shows the default image.
        if (file.length() == 0 || !new File(file).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(file);
    }

    static class HostHolder extends RecyclerView.ViewHolder {
        ImageView snapshotImage;
        TextView shareText;
        TextView nameText;
        TextView stateText;
        TextView powerText;
        ImageButton menuButton;
        LinearLayout menuLayout;
        ImageButton shareButton;
        ImageButton settingButton;
        ImageButton deleteButton;

        HostHolder(View view) {
            super(view);
            snapshotImage = (ImageView) view.findViewById(R.id.iv_host_snapshot);
            shareText = (TextView) view.findViewById(R.id.tv_host_share);
            nameText = (TextView) view.findViewById(R.id.tv_host_name);
            stateText = (TextView) view.findViewById(R.id.tv_host_state);
            powerText = (TextView) view.findViewById(R.id.tv_host_power);
            menuButton = (ImageButton) view.findViewById(R.id.ibtn_host_menu);
            menuLayout = (LinearLayout) view.findViewById(R.id.ll_host_menu);
            shareButton = (ImageButton) view.findViewById(R.id.ibtn_host_share);
            settingButton = (ImageButton) view.findViewById(R.id.ibtn_host_setting);
            deleteButton = (ImageButton) view.findViewById(R.id.ibtn_host_delete);
        }
    }
}
