/*
 * Keeps one static Boolean in process memory: putFlag replaces it, and clearAll resets it to null.
 */
package com.renmenix.easyringv3.storage;

/**
 * In-memory session flag; nothing reads it back. clearAll() leaves the "comm" preference store
 * alone.
 */
public class SharedPrefs {
    private static Boolean flag;

    public static void putFlag(Boolean value) {
        flag = value;
    }

    public static void clearAll() {
        flag = null;
    }
}
