/*
 * Meets the BaseAdapter contract with a count of zero, so an attached list shows no rows and never
 * asks getView for one. The upgrade_* methods take their messages and results and return without
 * touching any state.
 */
package com.renmenix.easyringv3.adapter;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * Firmware-upgrade list of the settings screens. No screen creates one, so it holds no rows and
 * the upgrade steps do nothing.
 */
public class DeviceAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    public void upgrade_list(Message msg) {
    }

    public void upgrade_result(Object result, File file) {
    }

    public void update_progress(Message msg) {
    }

    public void update_state(Message msg) {
    }
}
