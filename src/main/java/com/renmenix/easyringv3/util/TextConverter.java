/*
 * Changes only null, which becomes ""; every other input comes back as the same string.
 */
package com.renmenix.easyringv3.util;

/**
 * Converts the service and message names the server sends for display in the order rows; the
 * names are shown as they come (a null name shows as empty text).
 */
public class TextConverter {

    public static String convert(String text) {
        return text == null ? "" : text;
    }
}
