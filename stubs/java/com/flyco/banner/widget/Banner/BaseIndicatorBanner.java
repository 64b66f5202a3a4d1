// Stand-in for the banner library FlycoBanner (com.flyco.banner, not served): a banner with a row of
// dot indicators at the bottom, the current page's dot highlighted; the row can be hidden on the
// last page.
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flyco.banner.widget.Banner.base.BaseBanner;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {
    private final LinearLayout bar;
    private boolean barShowWhenLast = true;

    public BaseIndicatorBanner(Context context) {
        this(context, null);
    }

    public BaseIndicatorBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads no styled attributes, unlike the library, which takes indicator size, gap and colours
     * from XML; here dots are a fixed 6dp, white for the current page and half-transparent white
     * for the rest.
     */
    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER);
        int pad = Math.round(8 * density);
        bar.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, lp);
    }

    /** false hides the indicator row while the last page is shown. */
    public void setBarShowWhenLast(boolean show) {
        barShowWhenLast = show;
    }

    @Override
    protected void onPagesCreated(int count) {
        bar.removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(6 * density);
        int gap = Math.round(3 * density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(gap, 0, gap, 0);
            bar.addView(dot, lp);
        }
        bar.bringToFront();
    }

    @Override
    protected void onPageShown(int position) {
        int count = bar.getChildCount();
        for (int i = 0; i < count; i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : Color.argb(0x88, 0xFF, 0xFF, 0xFF));
            bar.getChildAt(i).setBackground(d);
        }
        boolean last = count > 0 && position == count - 1;
        bar.setVisibility(count <= 1 || (last && !barShowWhenLast) ? View.GONE : View.VISIBLE);
    }
}
