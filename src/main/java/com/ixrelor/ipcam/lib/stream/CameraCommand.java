/*
 * Holds one queued request: StreamPlayer's sender thread takes it from commandQueue, frames ioType
 * and data as [type][length][body] and writes that on channel 0.
 */
package com.ixrelor.ipcam.lib.stream;

/**
 * One IO-control request for a device: ioType and data are sent unchanged; channel is echoed
 * back in the type-3 ActionData posted when the command has gone out.
 */
public class CameraCommand {
    public String uid;
    public int channel;
    public int ioType;
    public byte[] data;

    public CameraCommand(String uid, int channel, int ioType, byte[] data) {
        this.uid = uid;
        this.channel = channel;
        this.ioType = ioType;
        this.data = data;
    }
}
