/*
 * Builds one checkable row per push sound, named by the sound's resource entry name, and shows the
 * rows in a ListDialog with itself as listener. A tap moves the single check mark and remembers
 * its index. The right button reports that row's name and index through onSoundSelected, which the
 * subclass supplies. show must run before any click, because it creates the dialog and fills the
 * rows that the callbacks read.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.commutil.CommUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push-sound picker: one row per entry of CommUtil.soundRawIds, shown by its resource entry name,
 * the current one checked. OK reports the chosen name and its index in soundRawIds.
 */
public abstract class SoundPickerDialog implements ListDialog.ListDialogListener {
    private ListDialog dialog;
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    /**
     * -1 means no row is chosen, and onRightClick then reports nothing; show sets it only when an
     * entry name equals currentName.
     */
    private int selectedIndex = -1;

    public abstract void onSoundSelected(String name, int index);

    public void show(Context context, String currentName) {
        // Rows are rebuilt on each show, so their order always matches soundRawIds and a row's
        // position is a valid index into it.
        items.clear();
        for (int i = 0; i < CommUtil.soundRawIds.length; i++) {
            String name = context.getResources().getResourceEntryName(CommUtil.soundRawIds[i]);
            Map<String, String> item = new HashMap<String, String>();
            item.put("showName", name);
            if (name.equals(currentName)) {
                selectedIndex = i;
                item.put("isChecked", "1");
            } else {
                item.put("isChecked", "0");
            }
            items.add(item);
        }
        dialog = new ListDialog();
        dialog.setListener(this);
        dialog.show(context, items, context.getString(R.string.l1_alarm_ringtone));
    }

    @Override
    public void onItemClick(int position) {
        selectedIndex = position;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).put("isChecked", i == position ? "1" : "0");
        }
        dialog.updateItems(items);
    }

    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            onSoundSelected(items.get(selectedIndex).get("showName"), selectedIndex);
        }
    }
}
