// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): the push callback interface. k register, i unregister, b set push time,
// e push status, d notification status, f/j/l set/get/unset aliases, m/n/c set/unset/get tags.
package com.heytap.mcssdk.e;

import com.heytap.mcssdk.h.e_2;

import java.util.List;

public interface c_2 {
    void k(int responseCode, String registerId);

    void i(int responseCode);

    void b(int responseCode, String result);

    void e(int responseCode, int status);

    void d(int responseCode, int status);

    void f(int responseCode, List<e_2> aliases);

    void j(int responseCode, List<e_2> aliases);

    void l(int responseCode, List<e_2> aliases);

    void m(int responseCode, List<e_2> tags);

    void n(int responseCode, List<e_2> tags);

    void c(int responseCode, List<e_2> tags);
}
