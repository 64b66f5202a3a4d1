/*
 * Shows each friend's nickname in a RecyclerView row built from the item_city layout, reusing the
 * holder's looked-up views.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.dto.Friends;

import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendListViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Friends> friends;

    public FriendListAdapter(Context context, List<Friends> friends) {
        this.friends = friends;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FriendListViewHolder holder, final int position) {
        Friends friend = friends.get(position);
        holder.nameView.setText(friend.getFriendNickName());
    }

    @Override
    public FriendListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the item_city row layout; nameView is that layout's tvCity text.
        View view = inflater.inflate(R.layout.item_city, null);
        return new FriendListViewHolder(view);
    }

    /**
     * Only replaces the list reference. The caller must notify the adapter before the rows reflect
     * it.
     */
    public void setFriends(List<Friends> friends) {
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the two row views once per inflated row so that binding does not search the view
     * tree again.
     */
    class FriendListViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;

        public FriendListViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
            nameView = (TextView) itemView.findViewById(R.id.tvCity);
        }
    }

}
