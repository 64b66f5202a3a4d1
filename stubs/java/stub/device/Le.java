// Stand-in for the camera/doorbell devices (fake device model): little-endian field helpers.
package stub.device;

import java.nio.charset.StandardCharsets;

/** Little-endian reads and writes of the device's structs; out-of-range reads give 0. */
final class Le {
    private Le() {
    }

    static int getInt(byte[] b, int off) {
        if (b == null || off < 0 || off + 4 > b.length) {
            return 0;
        }
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    static int getShort(byte[] b, int off) {
        if (b == null || off < 0 || off + 2 > b.length) {
            return 0;
        }
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    static int getByte(byte[] b, int off) {
        if (b == null || off < 0 || off >= b.length) {
            return 0;
        }
        return b[off];
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
        b[off + 2] = (byte) (v >>> 16);
        b[off + 3] = (byte) (v >>> 24);
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
    }

    /** A field of len bytes at off (zero-filled past the end of b). */
    static byte[] field(byte[] b, int off, int len) {
        byte[] out = new byte[len];
        if (b != null && off >= 0 && off < b.length) {
            System.arraycopy(b, off, out, 0, Math.min(len, b.length - off));
        }
        return out;
    }

    static void putField(byte[] b, int off, byte[] src, int len) {
        if (src != null) {
            System.arraycopy(src, 0, b, off, Math.min(len, src.length));
        }
    }

    static void putText(byte[] b, int off, String text, int len) {
        putField(b, off, text == null ? null : text.getBytes(StandardCharsets.UTF_8), len);
    }

    /** A NUL-terminated UTF-8 text field. */
    static String text(byte[] b, int off, int len) {
        byte[] f = field(b, off, len);
        int n = 0;
        while (n < f.length && f[n] != 0) {
            n++;
        }
        return new String(f, 0, n, StandardCharsets.UTF_8);
    }

    static byte[] intBody(int v) {
        byte[] b = new byte[4];
        putInt(b, 0, v);
        return b;
    }

    static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            putInt(b, i * 4, values[i]);
        }
        return b;
    }
}
