/*
 * RecyclerView adapter that binds friend entries to cards. Each card shows the friend's nickname,
 * an account line, a fixed avatar and a share label that is visible only when the device is
 * shared. onBindViewHolder attaches the click handler only if a listener is set at that moment.
 * Set the listener before rows are bound, or rebind them, so that taps are reported. setFriends
 * swaps in a new list without notifying the view, so the caller must trigger a refresh.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.dto.FriendsDto;

import java.util.List;

/**
 * RecyclerView list of friends, each with whether a device is shared with that friend. A null list
 * counts as empty.
 */
public class FriendsAdapter2 extends RecyclerView.Adapter<FriendsAdapter2.FriendViewHolder> {

    protected Context context;
    protected List<FriendsDto> friends;
    protected LayoutInflater inflater;

    /**
     * Nothing is reported until this is set. Rows bound while it is null get no click handler from
     * this adapter.
     */
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int index);
    }

    public FriendsAdapter2(Context context, List<FriendsDto> friends) {
        this.context = context;
        this.friends = friends;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public FriendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the parent's layout params and
        // leaves attaching to RecyclerView.
        return new FriendViewHolder(inflater.inflate(R.layout.card_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {
        // With a null list the count is 0, so this method is not called and get never sees a null
        // list.
        FriendsDto dto = friends.get(position);
        holder.cityView.setText(dto.getFriend().getFriendNickName());
        // A non-empty phone is preferred, with email as the fallback. If neither is present,
        // accountView is cleared.
        if (dto.getFriend().getUser() != null && dto.getFriend().getUser().getPhone() != null
                && dto.getFriend().getUser().getPhone().length() > 0) {
            holder.accountView.setText(context.getString(R.string.login_account) + ":" + dto.getFriend().getUser().getPhone());
        } else if (dto.getFriend().getUser() != null && dto.getFriend().getUser().getEmail() != null) {
            holder.accountView.setText(context.getString(R.string.login_account) + ":" + dto.getFriend().getUser().getEmail());
        } else {
            holder.accountView.setText("");
        }
        holder.avatarView.setImageResource(R.drawable.friend);
        // GONE takes the label out of the layout, so unshared cards leave no empty space for it.
        holder.shareView.setVisibility(dto.isShared() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, so the index reported is the one from
                    // the last bind of this row.
                    listener.onItemClick(position);
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns this so calls can be chained. It does not call notifyDataSetChanged.
     */
    public FriendsAdapter2 setFriends(List<FriendsDto> friends) {
        this.friends = friends;
        return this;
    }

    @Override
    public int getItemCount() {
        return friends != null ? friends.size() : 0;
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        TextView accountView;
        TextView cityView;
        ImageView avatarView;
        View contentView;
        TextView shareView;

        public FriendViewHolder(View view) {
            super(view);
            this.accountView = view.findViewById(R.id.tv_acc);
            this.cityView = view.findViewById(R.id.tvCity);
            this.avatarView = view.findViewById(R.id.ivAvatar);
            this.contentView = view.findViewById(R.id.content);
            this.shareView = view.findViewById(R.id.tv_share_state);
        }
    }
}
