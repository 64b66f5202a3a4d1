// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): a app message; h() = its content.
package com.heytap.mcssdk.h;

public class a_2 {
    private final String content;

    public a_2(String content) {
        this.content = content;
    }

    public String h() {
        return content;
    }

    @Override
    public String toString() {
        return "a_2{" + content + "}";
    }
}
