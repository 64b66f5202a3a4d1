/*
 * Parses a pay result string once, in the constructor, into a status and a result text. The
 * getters return those values, or null when the input was null or the key was missing.
 */
package com.renmenix.easyringv3.pay;

/**
 * The wallet's synchronous pay result, a text of fields "key=value" (a value may be wrapped in
 * braces) separated by ';': resultStatus (e.g. "9000" paid, "8000" pending) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String field : rawResult.split(";")) {
            int eq = field.indexOf('=');
            // The check eq <= 0 skips fields that have no '=' and fields with an empty key such as
            // "=x". Only the first '=' splits a field, so "result={a=b}" gives the key result and
            // the value a=b.
            if (eq <= 0) {
                continue;
            }
            String key = field.substring(0, eq).trim();
            String value = field.substring(eq + 1).trim();
            // Braces are stripped only when both ends have one: "{9000}" becomes 9000, but "{9000"
            // stays as it is.
            if (value.startsWith("{") && value.endsWith("}")) {
                value = value.substring(1, value.length() - 1);
            }
            // If a key appears twice, the later value wins. Keys other than these two are dropped.
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return result;
    }
}
