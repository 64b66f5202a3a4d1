package com.ixrelor.ipcam.lib.intface;

/**
 * Progress of a file download from a device (StreamPlayer.startDownloadRecord).
 */
public interface RecordListener {
    /**
     * bytes is the size of the chunk just written, not a running total.
     */
    void onDownloadProgress(int bytes);

    /**
     * result 0 means the whole file was saved at path.
     */
    void onDownloadComplete(int result, String path);

    /**
     * The device ended the transfer before the file was complete.
     */
    default void onDownloadStopped(int reason) {
    }
}
