// Stand-in for the vendor push SDK com.heytap.mcssdk (not served; names mirror the obfuscated
// names the app uses): adapter of the callback interface c_2 with empty methods.
package com.heytap.mcssdk.e;

import com.heytap.mcssdk.h.e_2;

import java.util.List;

public class b_2 implements c_2 {
    @Override
    public void k(int responseCode, String registerId) {
    }

    @Override
    public void i(int responseCode) {
    }

    @Override
    public void b(int responseCode, String result) {
    }

    @Override
    public void e(int responseCode, int status) {
    }

    @Override
    public void d(int responseCode, int status) {
    }

    @Override
    public void f(int responseCode, List<e_2> aliases) {
    }

    @Override
    public void j(int responseCode, List<e_2> aliases) {
    }

    @Override
    public void l(int responseCode, List<e_2> aliases) {
    }

    @Override
    public void m(int responseCode, List<e_2> tags) {
    }

    @Override
    public void n(int responseCode, List<e_2> tags) {
    }

    @Override
    public void c(int responseCode, List<e_2> tags) {
    }
}
