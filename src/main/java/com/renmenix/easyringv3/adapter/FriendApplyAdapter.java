/*
 * Lists friend entries in a RecyclerView. Each row shows the user's name, a contact (the phone, or
 * the email when the phone is empty) and an add button. The button's label and text colour depend
 * on whether the friend is already added. Taps on the button are reported by position through
 * OnAddClickListener.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.dto.Friends;

import java.util.List;

public class FriendApplyAdapter extends RecyclerView.Adapter<FriendApplyAdapter.FriendApplyViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Friends> friends;
    private OnAddClickListener listener;

    public FriendApplyAdapter(Context context, List<Friends> friends) {
        this.friends = friends;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FriendApplyViewHolder holder, final int position) {
        Friends friend = friends.get(position);
        // Entries with no user are skipped, so their row keeps the text and click handler of
        // whatever was bound to the holder before.
        if (friend.getUser() != null) {
            holder.nickNameView.setText(friend.getUser().getUsername());
            holder.accountContentView.setText(
                    (friend.getUser().getPhone() != null && friend.getUser().getPhone().length() > 0)
                            ? friend.getUser().getPhone() : friend.getUser().getEmail());
            // Both branches below use the same background. Only the text colour differs between
            // added and not added.
            holder.addButton.setText(friend.isAdded() ? context.getString(R.string.user_center_friend_added) : context.getString(R.string.add));
            if (friend.isAdded()) {
                holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.add_friend_btn_bg));
                holder.addButton.setTextColor(context.getResources().getColor(R.color.color_text1));
            } else {
                holder.addButton.setBackground(context.getResources().getDrawable(R.drawable.add_friend_btn_bg));
                holder.addButton.setTextColor(context.getResources().getColor(R.color.white));
            }
            // The click handler is attached only if a listener is already set at bind time. A
            // listener set later reaches a row only after that row is rebound.
            if (listener != null) {
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time.
                        listener.onAddClick(position);
                    }
                });
            }
        }
    }

    @Override
    public FriendApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied from the
        // RecyclerView.
        View view = inflater.inflate(R.layout.item_friend_apply, null);
        return new FriendApplyViewHolder(view);
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the list. The caller must notify the adapter for the rows to change.
     */
    public void setFriends(List<Friends> friends) {
        this.friends = friends;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    class FriendApplyViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nickNameView;
        TextView accountTitleView;
        TextView accountContentView;
        Button addButton;

        public FriendApplyViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_photo);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            accountTitleView = (TextView) itemView.findViewById(R.id.tv_account_title);
            addButton = (Button) itemView.findViewById(R.id.btn_add);
            accountContentView = (TextView) itemView.findViewById(R.id.tv_account_content);
        }
    }

    public interface OnAddClickListener {
        public void onAddClick(int position);
    }

}
