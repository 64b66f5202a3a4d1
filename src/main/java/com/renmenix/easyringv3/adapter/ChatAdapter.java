/*
 * Binds a list of chat messages into a RecyclerView and picks one of two row layouts for each
 * message. getItemViewType maps a message's direction to a type, and onCreateViewHolder inflates
 * the layout that matches it. onBindViewHolder copies the send time and content into the holder's
 * text views. setMessages swaps in a whole new list and redraws every row.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.activity.LifeEmailChatActivity;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Must not be null, because getItemCount reads its size directly.
     */
    List<LifeEmailChatActivity.ChatMessage> messages;

    @Override 
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        LifeEmailChatActivity.ChatMessage message = this.messages.get(position);
        holder.timeView.setText(message.sendTime);
        holder.contentView.setText(message.content);
    }

    @Override 
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 0 comes from getItemViewType for "receive" messages; any other type gets the
        // sent-message layout.
        if (viewType == 0) {
            v = this.inflater.inflate(R.layout.row_received_message, (ViewGroup) null);
            return new ChatViewHolder(v, true);
        }
        v = this.inflater.inflate(R.layout.row_sent_message, (ViewGroup) null);
        return new ChatViewHolder(v, true);
    }

    public class ChatViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public RelativeLayout layout;
        public TextView timeView;

        /**
         * If demo is false, the fields stay null and onBindViewHolder would fail; both creation
         * paths here pass true.
         */
        public ChatViewHolder(View itemView, boolean demo) {
            super(itemView);
            if (demo) {
                this.timeView = (TextView) itemView.findViewById(R.id.timestamp);
                this.contentView = (TextView) itemView.findViewById(R.id.tv_chatcontent);
                this.layout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            }
        }
    }

    /**
     * Stores the given list rather than a copy, and asks for a full rebind because no per-item
     * changes are tracked.
     */
    public void setMessages(List<LifeEmailChatActivity.ChatMessage> messages2) {
        this.messages = messages2;
        notifyDataSetChanged();
    }

    public ChatAdapter(Context context2, List<LifeEmailChatActivity.ChatMessage> messages2) {
        this.context = context2;
        this.messages = messages2;
        this.inflater = LayoutInflater.from(context2);
    }

    @Override 
    public int getItemCount() {
        return this.messages.size();
    }

    @Override 
    public int getItemViewType(int position) {
        // Calling equals on the literal keeps a null direction from throwing; such a message falls
        // to type 1, the sent layout.
        if ("receive".equals(this.messages.get(position).direction)) {
            return 0;
        }
        return 1;
    }
}
