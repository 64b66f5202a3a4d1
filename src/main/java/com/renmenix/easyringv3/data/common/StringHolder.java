/*
 * Wraps one string given at construction and returns it through a getter; no method changes it
 * afterwards.
 */
package com.renmenix.easyringv3.data.common;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
