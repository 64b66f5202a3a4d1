// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (not served): refresh callbacks.
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    /** Whether a pull-down may start a refresh now (usually: the content is scrolled to its top). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** A refresh starts; end it with {@link PtrFrameLayout#refreshComplete()}. */
    void onRefreshBegin(PtrFrameLayout frame);
}
