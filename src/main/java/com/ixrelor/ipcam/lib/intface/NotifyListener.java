/*
 * Receives device notices that StreamPlayer's reader thread takes from channel 4, run on the
 * handler's thread when a handler exists.
 */
package com.ixrelor.ipcam.lib.intface;

/**
 * Notices a device sends without a request: evt 0 is a call (ring) on channel, evt 2 a camera
 * list (count int at 8, CamInfo records from 12).
 */
public interface NotifyListener {
    void onAvNotify(String did, int evt, int channel, byte[] data);
}
