/*
 * Callback that reports a range change as a string plus two integers.
 */
package com.renmenix.easyringv3.callback;

public interface RangeListener {
    void onRangeChanged(String str, int i, int i2);
}
