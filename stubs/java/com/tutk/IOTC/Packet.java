// Stand-in for the TUTK IOTC P2P SDK: little-endian field readers (still called by screens that
// read IO-control replies).
package com.tutk.IOTC;

public class Packet {
    public static int byteArrayToInt_Little(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }
}
