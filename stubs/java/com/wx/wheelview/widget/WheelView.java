// Stand-in for the wheel picker library com.wx.wheelview (not served): a vertical list with one
// selected row (tap a row, or let a scroll settle on the row in the middle). A joined wheel is
// refilled from the join data of the selected item whenever the selection changes.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WheelView<T> extends ListView {
    /** Row height in dp. */
    public static final int ROW_HEIGHT_DP = 40;

    private ArrayWheelAdapter<T> wheelAdapter;
    private List<T> data = new ArrayList<>();
    private int selection;
    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> listener;
    private WheelView<T> joinedWheel;
    private HashMap<String, List<T>> joinData;
    private final Paint borderPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setVerticalScrollBarEnabled(false);
        borderPaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    int middle = pointToPosition(getWidth() / 2, getHeight() / 2);
                    if (middle != INVALID_POSITION) {
                        select(middle);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        wheelAdapter = adapter;
        adapter.attach(this, data);
        setAdapter(adapter);
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    /** New rows; the first one becomes the selection. */
    public void setWheelData(List<T> list) {
        data = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
        if (wheelAdapter != null) {
            wheelAdapter.attach(this, data);
        }
        selection = 0;
        setSelection(0);
        selected();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style == null ? new WheelViewStyle() : style;
        if (wheelAdapter != null) {
            wheelAdapter.notifyDataSetChanged();
        }
        invalidate();
    }

    public WheelViewStyle getStyle() {
        return style;
    }

    /** Index of the selected row (0 when there are no rows). */
    public int getSelection() {
        return selection;
    }

    /** The wheel refilled from {@link #joinDatas} when this wheel's selection changes. */
    public void join(WheelView<T> wheel) {
        joinedWheel = wheel;
    }

    /** Rows of the joined wheel, keyed by the text of this wheel's item. */
    public void joinDatas(HashMap<String, List<T>> map) {
        joinData = map;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    private void select(int position) {
        if (position < 0 || position >= data.size() || position == selection) {
            return;
        }
        selection = position;
        if (wheelAdapter != null) {
            wheelAdapter.notifyDataSetChanged();
        }
        selected();
    }

    /** Tells the listener and refills the joined wheel for the current selection. */
    private void selected() {
        invalidate();
        if (data.isEmpty()) {
            return;
        }
        T item = data.get(selection);
        if (listener != null) {
            listener.onItemSelected(selection, item);
        }
        if (joinedWheel != null && joinData != null) {
            joinedWheel.setWheelData(joinData.get(String.valueOf(item)));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin != Skin.Holo) {
            return;
        }
        View row = getChildAt(selection - getFirstVisiblePosition());
        if (row != null) {
            borderPaint.setColor(style.holoBorderColor);
            canvas.drawLine(0, row.getTop(), getWidth(), row.getTop(), borderPaint);
            canvas.drawLine(0, row.getBottom(), getWidth(), row.getBottom(), borderPaint);
        }
    }

    /** Look of the wheel; Holo draws a line above and below the selected row. */
    public enum Skin {
        Holo
    }

    /** Colours (ARGB) and text sizes (sp) of the rows. */
    public static class WheelViewStyle {
        public int holoBorderColor = Color.LTGRAY;
        public int textColor = Color.GRAY;
        public int selectedTextColor = Color.BLACK;
        public int textSize = 14;
        public int selectedTextSize = 16;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }
}
