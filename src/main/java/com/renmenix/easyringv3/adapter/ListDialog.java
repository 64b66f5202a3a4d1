/*
 * Shows a titled list of map entries in a dialog with two buttons and passes item and button taps
 * to one listener. show builds the dialog along with a SoundAdapter over the given list, and
 * updateItems later pushes a new list into that adapter. A button tap closes the dialog before the
 * listener is told; an item tap leaves it open.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;

import java.util.List;
import java.util.Map;

public class ListDialog {
    private SoundAdapter adapter;
    private Dialog dialog;
    /**
     * Held by reference and given to the adapter in show.
     */
    private List<Map<String, String>> items;
    private ListView listView;
    private ListDialogListener listener;
    private TextView titleView;

    /**
     * Before show has run there is no adapter, so the call does nothing.
     */
    public void updateItems(List<Map<String, String>> newitems) {
        SoundAdapter soundAdapter = this.adapter;
        if (soundAdapter != null) {
            soundAdapter.setSounds(newitems);
        }
    }

    public interface ListDialogListener {
        void onItemClick(int i);

        void onLeftClick();

        void onRightClick();
    }

    public void setListener(ListDialogListener listener2) {
        // The listener is read at tap time, so it may be set before or after show; with a null
        // listener, button taps only close the dialog and item taps do nothing.
        this.listener = listener2;
    }

    public void show(Context context, List<Map<String, String>> items2, String title) {
        this.dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        this.dialog.setContentView(R.layout.dialog_comm_list_mesg);
        this.listView = (ListView) this.dialog.findViewById(R.id.lv_list);
        this.titleView = (TextView) this.dialog.findViewById(R.id.tv_title);
        this.titleView.setText(title);
        this.items = items2;
        this.adapter = new SoundAdapter(context, this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (ListDialog.this.listener != null) {
                    ListDialog.this.listener.onItemClick(position);
                }
            }
        });
        TextView leftButton = (TextView) this.dialog.findViewById(R.id.tv_left);
        TextView rightButton = (TextView) this.dialog.findViewById(R.id.tv_right);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // The dialog closes whether or not a listener is set.
                ListDialog.this.dialog.dismiss();
                if (ListDialog.this.listener != null) {
                    ListDialog.this.listener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ListDialog.this.dialog.dismiss();
                if (ListDialog.this.listener != null) {
                    ListDialog.this.listener.onRightClick();
                }
            }
        });
        this.dialog.show();
    }
}
