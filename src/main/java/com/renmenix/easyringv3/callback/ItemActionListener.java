/*
 * Callback for adding or removing a TimingEntry and for setting its checked and enabled flags.
 */
package com.renmenix.easyringv3.callback;

import com.renmenix.easyringv3.util.ToastUtil.TimingEntry;

public interface ItemActionListener {
    void onItemAdded(TimingEntry item);

    void onItemRemoved(TimingEntry item);

    void setItemChecked(TimingEntry item, boolean checked);

    void setItemEnabled(TimingEntry item, boolean enabled);
}
