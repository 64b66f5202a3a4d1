// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (not served): a layout wrapping one
// content view (list or recycler). Pulling the content down while the handler allows it and
// releasing past a threshold (or reaching it, with setPullToRefresh(true)) starts a refresh; reaching
// the end of the content asks the load-more listener for more when load-more is enabled.
package com.chanven.lib.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    /** Finger travel per pixel of content travel while pulling. */
    private static final float RESISTANCE = 2f;

    private final ProgressBar header;
    private final ProgressBar footer;
    private final int touchSlop;
    private final int refreshThreshold;

    private PtrHandler ptrHandler;
    private boolean pullToRefresh;
    private boolean refreshing;
    private int offset;
    private ValueAnimator backAnimator;

    private float downX;
    private float downY;
    private boolean dragging;

    private boolean loadMoreEnable;
    private OnLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean hasMore = true;

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    View content = getContentView();
                    // Only a content that was scrolled (not at its top) and is now at its end.
                    if (content != null && content.canScrollVertically(-1) && !content.canScrollVertically(1)) {
                        tryLoadMore();
                    }
                }
            };

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no XML attributes, unlike the library, which takes resistance and durations from them;
     * the 64dp threshold and 36dp spinner are fixed here.
     */
    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        refreshThreshold = Math.round(64 * density);
        int size = Math.round(36 * density);

        // A built-in spinner stands in for the header view, which the library lets the app set
        // with setHeaderView.
        header = new ProgressBar(context);
        header.setIndeterminate(true);
        header.setVisibility(View.INVISIBLE);
        LayoutParams hlp = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        hlp.topMargin = (refreshThreshold - size) / 2;
        addView(header, hlp);

        // A spinner over the bottom edge stands in for the library's load-more footer view.
        footer = new ProgressBar(context);
        footer.setIndeterminate(true);
        footer.setVisibility(View.GONE);
        LayoutParams flp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        flp.bottomMargin = Math.round(8 * density);
        addView(footer, flp);
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    /** true: the refresh starts as soon as the pull reaches the threshold; false: on release. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** Ends a refresh: the content slides back to the top. */
    public void refreshComplete() {
        refreshing = false;
        header.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        animateBack();
    }

    /** Ends a load-more; with {@code hasMore} false no further load-more is asked for. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        this.hasMore = hasMore;
        footer.setVisibility(View.GONE);
    }

    /** The wrapped content: the first child that is not the header or footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP && !dragging) {
            // An upward swipe on content that is already at its end (also a short list).
            View content = getContentView();
            if (downY - ev.getY() > touchSlop && content != null && !content.canScrollVertically(1)) {
                tryLoadMore();
            }
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (canStartPull(ev)) {
                    dragging = true;
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (!canStartPull(ev)) {
                        return true;
                    }
                    dragging = true;
                }
                setOffset(Math.max(0, Math.round((ev.getY() - downY) / RESISTANCE)));
                if (pullToRefresh && offset >= refreshThreshold) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (!refreshing && offset >= refreshThreshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else if (!refreshing) {
                        animateBack();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canStartPull(MotionEvent ev) {
        if (refreshing || ptrHandler == null) {
            return false;
        }
        float dy = ev.getY() - downY;
        float dx = ev.getX() - downX;
        if (dy <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return false;
        }
        return ptrHandler.checkCanDoRefresh(this, getContentView(), header);
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        dragging = false;
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        setOffset(refreshThreshold);
        header.setVisibility(View.VISIBLE);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void tryLoadMore() {
        if (!loadMoreEnable || loadMoreListener == null || loadingMore || !hasMore || refreshing || dragging) {
            return;
        }
        loadingMore = true;
        footer.setVisibility(View.VISIBLE);
        footer.bringToFront();
        loadMoreListener.loadMore();
    }

    private void setOffset(int value) {
        offset = value;
        View content = getContentView();
        if (content != null) {
            // Moves only the content, by translation, while the header stays in place; the library
            // moves header and content down together.
            content.setTranslationY(value);
        }
        header.setVisibility(value > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void animateBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        if (offset == 0) {
            header.setVisibility(View.INVISIBLE);
            return;
        }
        backAnimator = ValueAnimator.ofInt(offset, 0);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!refreshing) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            }
        });
        backAnimator.start();
    }
}
