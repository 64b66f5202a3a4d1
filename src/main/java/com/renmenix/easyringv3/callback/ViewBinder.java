/*
 * Callback that fills the title and label TextViews for an item and handles clicks and checking.
 */
package com.renmenix.easyringv3.callback;

import android.widget.TextView;

public interface ViewBinder {
    void bindLabel(Object obj, TextView textView);

    void bindTitle(Object obj, TextView textView);

    void onItemClick(Object obj);

    void setItemChecked(Object obj, boolean checked);
}
