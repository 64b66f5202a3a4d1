package com.ixrelor.ipcam.lib.intface;

/**
 * Live-view statistics and MP4 start result, reported by CameraStream and StreamPlayer.
 */
public interface RealLiveInfoInterface {
    /**
     * result 1 means the MP4 writer started; any other value means it failed.
     */
    void onInitMp4Res(int result);

    /**
     * Called once a second while video arrives: frames in the last second, viewers reported by
     * the device, and kbit/s received.
     */
    void onUpdateFpsAndOnlines(int fps, int onlines, int kbps);
}
