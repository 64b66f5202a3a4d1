/*
 * Callback the video thread of StreamPlayer runs, on that thread, when a frame head arrives with
 * no data after it.
 */
package com.ixrelor.ipcam.lib.intface;

/**
 * Called when the device signals the end of a played-back recording.
 */
public interface FrameEndListener {
    void onFrameEnd();
}
