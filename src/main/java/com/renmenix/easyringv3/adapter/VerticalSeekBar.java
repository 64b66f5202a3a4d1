/*
 * Turns the stock horizontal SeekBar on its side. It swaps dimensions during measurement and size
 * changes, rotates the canvas before the parent draws, and replaces touch handling with its own
 * vertical mapping. The listener is also kept locally, because onTouchEvent calls its start and
 * stop callbacks itself, while progress changes still reach it through SeekBar.
 */
package com.renmenix.easyringv3.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and touched vertically: the bar is laid out with width and height swapped and
 * drawn rotated by -90 degrees, so the minimum is at the bottom and the maximum at the top. A touch
 * at height y maps to max * (height - y) / height. Used as the volume bar of the players.
 */
public class VerticalSeekBar extends SeekBar {

    /**
     * Copy of the listener given to setOnSeekBarChangeListener; it is needed because onTouchEvent
     * bypasses SeekBar's own tracking calls.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing height as width lets the parent lay out the track along the view's tall side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The parent measured with swapped specs, so its measured width is the wanted height;
        // swapping back gives the real on-screen size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree turn the track would be drawn outside the view; shifting by -height
        // brings it back inside the view's bounds.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb position depends on the swapped size, so it is laid out again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume touches, so they go on to the views behind it.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel leaves the thumb where it is and only ends tracking.
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int height = getHeight();
        if (height <= 0) {
            return;
        }
        // y is clamped into 0..height, so a finger dragged past either end pins the bar at max or
        // 0. With height 200 and max 100, y = 50 gives round(100 × 150 / 200) = 75.
        float y = Math.max(0, Math.min(height, event.getY()));
        int progress = Math.round(getMax() * (height - y) / height);
        if (progress != getProgress()) {
            // SeekBar reports the change to the listener itself.
            setProgress(progress);
        }
    }
}
