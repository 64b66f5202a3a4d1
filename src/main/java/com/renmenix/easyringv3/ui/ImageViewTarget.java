/*
 * Adds nothing to Glide's BitmapImageViewTarget; the single constructor only hands the view to it.
 */
package com.renmenix.easyringv3.ui;

import android.widget.ImageView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide target that sets the loaded bitmap on an ImageView.
 */
public class ImageViewTarget extends BitmapImageViewTarget {
    public ImageViewTarget(ImageView view) {
        super(view);
    }
}
