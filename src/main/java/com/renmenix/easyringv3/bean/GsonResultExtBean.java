/*
 * Adds one more string field to the generic reply wrapper, filled the same way by Gson.
 */
package com.renmenix.easyringv3.bean;

/**
 * Reply envelope with a paging cursor "attr".
 */
public class GsonResultExtBean<T> extends GsonResultBean<T> {
    private String attr;

    public String getAttr() {
        return attr;
    }
}
