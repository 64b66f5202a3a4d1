package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;

/**
 * Callbacks of the GL camera views and their renderers.
 */
public interface CameraCallback {
    /**
     * The decoder was set up for a stream of this size; isHevc is true for the "video/hevc" view.
     */
    void onVideoSizeChanged(int width, int height, boolean isHevc);

    /**
     * The decoder refused a frame of this device; reported once per stream.
     */
    void onDecodeFailed(String did);

    /**
     * A snapshot asked for with snapShot() or snapShot2(); null when no picture could be read.
     */
    void onSnapshot(Bitmap bitmap);
}
