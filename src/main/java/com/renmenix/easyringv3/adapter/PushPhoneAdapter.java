/*
 * Binds a list of push phone numbers into a RecyclerView. Each row shows the number, a push-state
 * label, and edit and delete actions that report to a PushPhoneListener. Tapping the state label
 * flips the model's state and tells the listener. The label itself changes only when the row is
 * bound again, for example through updatePhoneState, which finds a phone by id and rebinds that
 * one row. removePhone and setPhones change the list and notify RecyclerView.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.dto.UserPushPhone;

import java.util.List;

public class PushPhoneAdapter extends RecyclerView.Adapter<PushPhoneAdapter.PushPhoneViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<UserPushPhone> phones;

    private PushPhoneListener listener;

    public PushPhoneAdapter(Context context, List<UserPushPhone> phones) {
        this.context = context;
        this.phones = phones;
        // Keeps one inflater for all rows created in onCreateViewHolder.
        inflater = LayoutInflater.from(context);
    }

    public void setPhones(List<UserPushPhone> phones){
        this.phones = phones;
        notifyDataSetChanged();
    }

    public void updatePhoneState(int id, int state){
        // Does nothing for a null or empty list or an unknown id; only the first phone with that
        // id is changed and rebound.
        if(phones == null || phones.size() <=0)  return;
        for(int i = 0; i<phones.size(); i++){
            UserPushPhone pushPhone = phones.get(i);
            if(pushPhone.getId() == id){
                pushPhone.setState(state);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Finds the first phone with the id, reports its index as removed, then drops that object from
     * the list. An unknown id changes nothing.
     */
    public void removePhone(int id){
        if(phones == null || phones.size() <=0)  return;
        UserPushPhone pushPhone = null;
        for(int i = 0; i<phones.size(); i++){
            UserPushPhone pushPhone1 = phones.get(i);
            if(pushPhone1.getId() == id){
                pushPhone = pushPhone1;
                notifyItemRemoved(i);
                break;
            }
        }

        if(pushPhone != null){
            phones.remove(pushPhone);
        }
    }

    @Override
    public void onBindViewHolder(PushPhoneViewHolder holder, int position) {
        final UserPushPhone phone = phones.get(position);
        if(phone != null){
            // A null number shows as empty text. State 0 picks the first label, and any other
            // value picks the second.
            holder.phoneText.setText(phone.getPushPhone() == null ? "" : phone.getPushPhone());
            if(phone.getState() == 0){
                holder.stateText.setText("关闭推送");
            }else{
                holder.stateText.setText("开启推送");
            }
            // Click handlers are attached only when a listener was set before this bind;
            // setListener does not rebind rows already on screen.
            if(listener != null){
                holder.stateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int state;
                        // Toggles the state: 0 becomes 1, and any other value becomes 0.
                        if(phone.getState() == 0){
                            state = 1;
                        }else {
                            state = 0;
                        }
                        phone.setState(state);
                        // The model already holds the new state when the listener is called, but
                        // the label keeps its old text until the row is rebound.
                        listener.onStateChanged(phone.getId(), state);
                    }
                });
                holder.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEdit(phone.getId(), phone.getPushPhone());
                    }
                });
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDelete(phone.getId());
                    }
                });
            }
        }
    }

    @Override
    public PushPhoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_push_phone, null);
        return new PushPhoneViewHolder(view);
    }

    public void setListener(PushPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Requires the list given to the constructor or setPhones to be non-null.
        return phones.size();
    }

    /**
     * Each callback identifies the phone by id. onStateChanged gets the state already written to
     * the model, and onEdit gets the current number.
     */
    public interface PushPhoneListener{
        public void onStateChanged(int id, int state);
        public void onEdit(int id, String pushPhone);
        public void onDelete(int id);
    }

    public class PushPhoneViewHolder extends RecyclerView.ViewHolder{
        private TextView stateText;
        private TextView editText;
        private TextView deleteText;
        private TextView phoneText;
        public PushPhoneViewHolder(View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.tv_phone);
            deleteText = itemView.findViewById(R.id.tv_delete_phone);
            editText = itemView.findViewById(R.id.tv_edit_phone);
            stateText = itemView.findViewById(R.id.tv_state);
        }
    }
}
