/*
 * Lists User entries in a RecyclerView, showing each name and a login-account line built from the
 * phone or the email. Taps on a row's content area are reported by position through
 * OnItemClickListener. Rows use the item_city layout, whose tvCity text holds the user name.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.dto.User;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<User> users;
    private OnItemClickListener listener;

    public UserListAdapter(Context context, List<User> users) {
        this.users = users;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        User user = users.get(position);
        // cityView is the tvCity text of the shared layout, and here it carries the user name.
        holder.cityView.setText(user.getUsername());
        // A non-empty phone wins over the email. If the phone is empty and the email is null, the
        // account text is cleared.
        if (user.getPhone() != null && user.getPhone().length() > 0) {
            // The line is the login_account label, a colon and the contact, for example label +
            // ":" + phone.
            holder.accountView.setText(context.getString(R.string.login_account) + ":" + user.getPhone());
        } else if (user.getEmail() != null) {
            holder.accountView.setText(context.getString(R.string.login_account) + ":" + user.getEmail());
        } else {
            holder.accountView.setText("");
        }
        // The handler is attached only if a listener exists at bind time. A listener set later
        // reaches a row only after that row is rebound, and a reused holder keeps its old handler.
        if (listener != null) {
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root's layout_ attributes are not applied from the
        // RecyclerView.
        View view = inflater.inflate(R.layout.item_city, null);
        return new UserViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Finds the four row views once per inflated row.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView cityView;
        TextView accountView;
        RelativeLayout contentLayout;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.ivAvatar);
            cityView = (TextView) itemView.findViewById(R.id.tvCity);
            accountView = (TextView) itemView.findViewById(R.id.tv_acc);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.content);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

}
