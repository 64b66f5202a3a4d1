// Stand-in for the PPCS P2P SDK: the 16-byte head of a frame read from a PPCS session.
// Layout (little-endian): codec short @0, flag byte @2 (1 = key frame), online count byte @3,
// data size int @4, timestamp (ms) int @8, 4 reserved.
package com.p2p.pppp_api;

public class AVFrameHead {
    public static final int SIZE = 16;

    private final int codecId;
    private final int flag;
    private final int onlineNum;
    private final long dataSize;
    private final long timeStamp;

    public AVFrameHead(int codecId, int flag, int onlineNum, long dataSize, long timeStamp) {
        this.codecId = codecId;
        this.flag = flag;
        this.onlineNum = onlineNum;
        this.dataSize = dataSize;
        this.timeStamp = timeStamp;
    }

    /** Reads the head at the start of buf. */
    public AVFrameHead(byte[] buf) {
        this.codecId = (buf[0] & 0xff) | ((buf[1] & 0xff) << 8);
        this.flag = buf[2] & 0xff;
        this.onlineNum = buf[3] & 0xff;
        this.dataSize = readInt(buf, 4) & 0xffffffffL;
        this.timeStamp = readInt(buf, 8) & 0xffffffffL;
    }

    public byte[] toByteArray() {
        byte[] b = new byte[SIZE];
        b[0] = (byte) codecId;
        b[1] = (byte) (codecId >> 8);
        b[2] = (byte) flag;
        b[3] = (byte) onlineNum;
        writeInt(b, 4, (int) dataSize);
        writeInt(b, 8, (int) timeStamp);
        return b;
    }

    public int getCodecID() {
        return codecId;
    }

    public int getOnlineNum() {
        return onlineNum;
    }

    public int getFlag() {
        return flag;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }
}
