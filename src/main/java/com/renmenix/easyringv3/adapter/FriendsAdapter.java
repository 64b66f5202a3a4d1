/*
 * Feeds a RecyclerView with friend rows that show a nickname, an account line and a fixed avatar.
 * Taps on a row's content view are reported by position through ItemClickListener.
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

/**
 * 朋友列表
 */
public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {
	protected List<Friends> friends;
	protected Context context;
	protected LayoutInflater inflater;
	
	private ItemClickListener listener ;
	
	public interface ItemClickListener{
		void onItemClick(int index);
	}
	
	/**
	 * Looks up the row's widgets once when the view is created, so each bind only sets values.
	 */
	public class FriendViewHolder extends RecyclerView.ViewHolder {
		TextView nicknameText ;
		TextView accountText ;
		ImageView avatarImage ;
		View contentView;
		
		public FriendViewHolder(View itemView) {
			super(itemView);
			nicknameText = (TextView)itemView.findViewById(R.id.tvCity);
			accountText = (TextView)itemView.findViewById(R.id.tv_acc);
			avatarImage = (ImageView)itemView.findViewById(R.id.ivAvatar);
			contentView = itemView.findViewById(R.id.content);
		}
	}
	
	public FriendsAdapter(Context context, List<Friends> friends) {
		this.context = context;
		this.friends = friends;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps the list and returns this for chaining; it does not notify the RecyclerView, so the
	 * caller must call a notify method afterward.
	 */
	public FriendsAdapter setFriends(List<Friends> friends) {
		this.friends = friends;
		return this;
	}

	public void setOnItemClickListener(ItemClickListener listener){
		this.listener = listener ;
	}
	@Override
	public int getItemCount() {
		// A null list shows as an empty RecyclerView instead of throwing.
		return friends != null ? friends.size() : 0;
	}

	@Override
	public void onBindViewHolder(FriendViewHolder holder, final int position) {
		Friends friend = friends.get(position);
		holder.nicknameText.setText(friend.getFriendNickName());
		// Row 0 never shows an account line. Other rows prefer a non-empty phone and fall back to
		// email; with neither, the account text is cleared.
		if (position > 0) {
			if (friend.getUser() != null && friend.getUser().getPhone() != null
					&& friend.getUser().getPhone().length() > 0){
				holder.accountText.setText(context.getString(R.string.login_account)+":" + friend.getUser().getPhone());
			} else if(friend.getUser() != null &&  friend.getUser().getEmail() != null){
				holder.accountText.setText(context.getString(R.string.login_account)+":" + friend.getUser().getEmail());
			} else {
				holder.accountText.setText("");
			}
			holder.accountText.setVisibility(View.VISIBLE);
		} else {
			holder.accountText.setVisibility(View.GONE);
		}
		
		// Every row gets the same fixed drawable, whatever the friend.
		holder.avatarImage.setImageResource(R.drawable.friend);
		// The handler is attached only when a listener was set before this bind, and it reports
		// the position captured when the row was bound.
		if(listener != null){
			holder.contentView.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
		}			
	}

	@Override
	public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params and leaves adding the view to the RecyclerView, as it requires.
		return new FriendViewHolder(inflater.inflate(R.layout.friends_select_item, parent, false));
	}

}
