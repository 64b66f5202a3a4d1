/*
 * Callback for deleting, renaming or selecting an item by its index.
 */
package com.renmenix.easyringv3.callback;

public interface ItemEventListener {
    void onItemDeleted(int i);

    void onItemRenamed(int i, String str);

    void onItemSelected(int i);
}
