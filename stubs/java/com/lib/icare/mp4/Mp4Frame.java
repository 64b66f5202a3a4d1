// Stand-in for the native MP4 library: one frame queued for the MP4 writer (type 0 video, 1 audio).
package com.lib.icare.mp4;

public class Mp4Frame {
    public byte[] data;
    public int type;

    public Mp4Frame() {
    }
}
