// Stand-in for the native MP4 library: a recorder object the HEVC view holds (never created).
package com.lib.icare.mp4;

public class Mp4Recorder {
    public void release() {
    }
}
