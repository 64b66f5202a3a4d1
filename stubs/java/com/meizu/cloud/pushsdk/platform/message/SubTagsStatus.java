// Stand-in for the vendor push SDK com.meizu.cloud.pushsdk (not served): tag subscription result.
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus {
    private final String code;
    private final String message;

    public SubTagsStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "SubTagsStatus{code=" + code + ", message=" + message + "}";
    }
}
