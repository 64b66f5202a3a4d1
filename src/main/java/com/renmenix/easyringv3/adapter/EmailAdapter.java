/*
 * Lists email items in a RecyclerView and reports row taps to one registered listener.
 * onCreateViewHolder inflates a row and gives the current listener to a new holder, which
 * registers itself as the row's click handler. onBindViewHolder fills in the sender, time and
 * content for each position. A tap travels from the row view to the holder's onClick and then to
 * the listener, along with the row's position.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.activity.EmailActivity;

import java.util.List;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.EmailViewHolder> {
    List<EmailActivity.EmailItem> emails;
    private Context context;
    /**
     * Read only when a holder is created, so set it before rows are first laid out; holders
     * created earlier keep the old value.
     */
    EmailItemClickListener itemClickListener;

    public EmailAdapter(Context context, List<EmailActivity.EmailItem> emails) {
        this.context = context;
        this.emails = emails;
    }

    public class EmailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView dateView;
        public TextView contentView;
        private EmailItemClickListener listener;

        public EmailViewHolder(View itemView, EmailItemClickListener listener, boolean demo) {
            super(itemView);
            // With demo false, neither the views nor the click handler are set; onCreateViewHolder
            // always passes true.
            if (demo) {
                this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
                this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
                this.contentView = (TextView) itemView.findViewById(R.id.tv_content);
                this.listener = listener;
                itemView.setOnClickListener(this);
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            EmailItemClickListener emailItemClickListener = this.listener;
            // With a null listener, taps do nothing.
            if (emailItemClickListener != null) {
                // Reports the holder's position at the moment of the tap, not the position it was
                // first bound at.
                emailItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    @Override
    public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView without adding it to the parent here.
        View v = LayoutInflater.from(this.context).inflate(R.layout.item_life_email, parent, false);
        return new EmailViewHolder(v, this.itemClickListener, true);
    }

    public void setOnItemClickListener(EmailItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onBindViewHolder(EmailViewHolder holder, int position) {
        EmailActivity.EmailItem emailItem = this.emails.get(position);
        holder.nameView.setText(emailItem.sender);
        holder.dateView.setText(emailItem.time);
        holder.contentView.setText(emailItem.content);
    }

    @Override
    public int getItemCount() {
        return this.emails.size();
    }

    public interface EmailItemClickListener {
        void onItemClick(View view, int i);
    }
}
