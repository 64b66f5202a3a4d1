/*
 * Ignores the height the parent offers and measures with AT_MOST and Integer.MAX_VALUE >> 2, the
 * largest size a MeasureSpec can hold next to its mode bits. ListView then sums all its row
 * heights, so the list never scrolls by itself and the enclosing ScrollView does the scrolling.
 */
package com.renmenix.easyringv3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that measures to its full height, so every row shows inside a ScrollView.
 */
public class ScrollViewWithListView extends ListView {

    public ScrollViewWithListView(Context context) {
        super(context);
    }

    public ScrollViewWithListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
