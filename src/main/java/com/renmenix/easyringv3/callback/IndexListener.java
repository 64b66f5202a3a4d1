/*
 * Callback that reports an index being changed or removed.
 */
package com.renmenix.easyringv3.callback;

public interface IndexListener {
    void onIndexChanged(int i);

    void onIndexRemoved(int i);
}
