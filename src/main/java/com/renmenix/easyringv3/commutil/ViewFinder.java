/*
 * Thin wrapper over View.findViewById, which gives null when no view under root has the id.
 */
package com.renmenix.easyringv3.commutil;

import android.view.View;

/**
 * View lookup inside an inflated row; callers cast the result.
 */
public class ViewFinder {
    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
