/*
 * Shows a titled single-choice list of MoreServiceDetailBean options. When the right button is
 * pressed, it passes the chosen entry and its index to the abstract onConfirm. The type number
 * picks the title and is also handed to OptionListAdapter for the rows. Tapping a row writes the
 * choice into selectedIndex and into each bean's check flag, so the caller's list is changed in
 * place.
 */
package com.renmenix.easyringv3.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.bean.MoreServiceDetailBean;

import java.util.List;

public abstract class HostSettingDialog {
    private Dialog dialog;
    private ListView listView;
    private TextView titleView;
    private OptionListAdapter adapter;
    /**
     * Starts at 0 and is not reset by showDialog. Unless the user taps a row, confirm returns the
     * value from setSelectedIndex or from the last tap.
     */
    private int selectedIndex = 0;

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public abstract void onConfirm(MoreServiceDetailBean data, int position);

    public void showDialog(Context context, final List<MoreServiceDetailBean> services, int type) {

        dialog = new Dialog(context, R.style.ThemeDialogCustom1);
        dialog.setContentView(R.layout.dialog_sound_mesg);

        listView = (ListView) dialog.findViewById(R.id.lv_sound);
        titleView = (TextView) dialog.findViewById(R.id.tv_title);

        // Types 1 to 7 each set a title; any other type keeps whatever title the layout provides.
        if (type == 1) {
            titleView.setText(R.string.chongzhi);
        } else if (type == 2) {
            titleView.setText(R.string.host_setting_motion);
        } else if (type == 3) {
            titleView.setText(R.string.host_setting_volume);
        } else if (type == 4) {
            titleView.setText(R.string.host_setting_loudspeaker);
        } else if (type == 5) {
            titleView.setText(R.string.host_setting_mic);
        } else if (type == 6) {
            titleView.setText(R.string.host_setting_recode_quality);
        } else if (type == 7) {
            titleView.setText(R.string.host_setting_light);
        }

        this.adapter = new OptionListAdapter(context, services, type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // Sets exactly one check flag true, for the tapped index, and clears every other.
                // For example, tapping index 2 of four leaves only the third bean checked.
                for (int i = 0; i < services.size(); i++) {
                    if (i == position)
                        services.get(i).setIsCheck(true);
                    else
                        services.get(i).setIsCheck(false);
                }
                adapter.notifyDataSetChanged();
            }
        });

        TextView leftView = (TextView) dialog.findViewById(R.id.tv_left);
        TextView rightView = (TextView) dialog.findViewById(R.id.tv_right);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedIndex must be a valid index into services, or get throws.
                onConfirm(services.get(selectedIndex), selectedIndex);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
