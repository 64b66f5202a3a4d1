/*
 * Read-only holder that Gson fills by field name; the caller chooses T as the type of the data
 * payload.
 */
package com.renmenix.easyringv3.bean;

/**
 * Gson target of the server reply envelope {"status":"0","data":…,"error":"…"}.
 */
public class GsonResultBean<T> {
    private String status;
    private T data;
    private String error;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
