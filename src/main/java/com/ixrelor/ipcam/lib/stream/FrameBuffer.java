/*
 * Pairs a ByteBuffer with an int offset and length, stored as the constructor receives them and
 * kept as public, changeable fields.
 */
package com.ixrelor.ipcam.lib.stream;

import java.nio.ByteBuffer;

public class FrameBuffer {
    public int offset;
    public int length;
    public ByteBuffer data = null;

    public FrameBuffer(int _offset, int _length, ByteBuffer _data) {
        this.offset = _offset;
        this.length = _length;
        this.data = _data;
    }
}
