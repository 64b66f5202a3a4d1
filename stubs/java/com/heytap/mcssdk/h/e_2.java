// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): one alias/tag subscription result.
package com.heytap.mcssdk.h;

public class e_2 {
    private final String name;

    public e_2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "e_2{" + name + "}";
    }
}
