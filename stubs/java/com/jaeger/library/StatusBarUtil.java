// Stand-in for the status-bar helper library com.jaeger.statusbarutil (not served): makes the status
// bar see-through with the given alpha of black over the content and moves the given view down by
// the status-bar height, so the screen's own header sits below the status bar.
package com.jaeger.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class StatusBarUtil {
    /** Views already moved down, so a repeated call does not move them twice. */
    private static final Map<View, Boolean> OFFSET_VIEWS =
            Collections.synchronizedMap(new WeakHashMap<View, Boolean>());

    private StatusBarUtil() {
    }

    /**
     * Content is laid out under a see-through status bar tinted with {@code alpha} (0-255) of
     * black; {@code needOffsetView} (may be null) is moved down by the status-bar height.
     */
    public static void setTranslucentForImageView(Activity activity, int alpha, View needOffsetView) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.argb(clamp(alpha), 0, 0, 0));
        offset(needOffsetView, getStatusBarHeight(activity));
    }

    /** The same for a screen inside a fragment: {@code needOffsetView} belongs to the fragment. */
    public static void setTranslucentForImageViewInFragment(Activity activity, int alpha, View needOffsetView) {
        setTranslucentForImageView(activity, alpha, needOffsetView);
    }

    private static void offset(View view, int height) {
        if (view == null || height <= 0 || OFFSET_VIEWS.containsKey(view)) {
            return;
        }
        OFFSET_VIEWS.put(view, Boolean.TRUE);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            mlp.topMargin += height;
            view.setLayoutParams(mlp);
        } else {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private static int clamp(int alpha) {
        return alpha < 0 ? 0 : (alpha > 255 ? 255 : alpha);
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return Math.round(24 * res.getDisplayMetrics().density);
    }
}
