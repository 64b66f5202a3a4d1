/*
 * Pairs an int array with a byte array, keeping the references it is given.
 */
package com.ixrelor.ipcam.lib.stream;

public class IntBytePair {
    public int[] ints;
    public byte[] bytes;

    public IntBytePair(int[] _ints, byte[] _bytes) {
        this.ints = _ints;
        this.bytes = _bytes;
    }
}
