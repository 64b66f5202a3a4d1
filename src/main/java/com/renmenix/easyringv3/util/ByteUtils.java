/*
 * Converts between byte arrays and numbers or text, reading and writing multi-byte values
 * little-endian, with the first byte the least significant.
 */
package com.renmenix.easyringv3.util;

public class ByteUtils {

    public static final int bytesToInt(byte[] b) {
        // Only lengths 1, 2 and 4 are decoded; any other length, including empty, returns 0. For
        // {0x34, 0x12} the result is 0x1234.
        if (b.length == 1) {
            return b[0] & 0xFF;
        } else if (b.length == 2) {
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8;
        } else if (b.length == 4) {
            return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16
                    | (b[3] & 0xFF) << 24;
        }

        return 0;
    }

    public static final int readInt(byte[] b, int i) {
        // Needs four bytes starting at i; fewer throws ArrayIndexOutOfBoundsException.
        return (b[i] & 0xff) | ((0xff & b[i + 1]) << 8) | ((0xff & b[i + 2]) << 16) | ((0xff & b[i + 3]) << 24);
    }

    public static final short readShort(final byte[] b, final int i) {
        // The cast keeps the sign: {0xFF, 0xFF} reads as -1.
        return (short) ((b[i] & 255) | ((255 & b[i + 1]) << 8));
    }

    public static final byte[] shortToBytes(final short v) {
        // Puts the low byte first to match readShort, so readShort(shortToBytes(v), 0) returns v.
        return new byte[]{
                (byte) (v),
                (byte) (v >>> 8),
        };
    }

    /**
     * One decimal digit per byte, no separator: {1, 0, 1} gives "101".
     */
    public static String bytesToString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte v : b) {
            sb.append(v & 0xFF);
        }
        return sb.toString();
    }

    /**
     * Unsigned decimal values joined by ",": {1, 49} gives "1,49".
     */
    public static String bytesToCsv(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(b[i] & 0xFF);
        }
        return sb.toString();
    }

}
