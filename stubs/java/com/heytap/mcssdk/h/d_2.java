// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): a pass-through data message; h() = its content.
package com.heytap.mcssdk.h;

public class d_2 {
    private final String content;

    public d_2(String content) {
        this.content = content;
    }

    public String h() {
        return content;
    }

    @Override
    public String toString() {
        return "d_2{" + content + "}";
    }
}
