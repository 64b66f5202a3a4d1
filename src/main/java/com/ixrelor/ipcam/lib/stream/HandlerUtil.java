/*
 * Keeps a process-wide maximum frame size: post stores the value for key 40 only when it is
 * positive, and ignores every other key.
 */
package com.ixrelor.ipcam.lib.stream;

/**
 * Library-wide settings posted by the players before frames are read. Key 40 is the maximum
 * frame size in bytes of the receive buffers.
 */
public class HandlerUtil {
    private static final int KEY_MAX_FRAME_SIZE = 40;

    private static volatile int maxFrameSize = 256 * 1024;

    public static void post(int key, int value) {
        if (key == KEY_MAX_FRAME_SIZE && value > 0) {
            maxFrameSize = value;
        }
    }
}
