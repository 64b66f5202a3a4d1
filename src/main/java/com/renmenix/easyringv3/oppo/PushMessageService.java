/*
 * Extends AppPushService to receive push messages and results. The overriding a, b and c methods
 * pass each message to the superclass, and a and b then log it. The pushCallback field logs the
 * response code of each callback it overrides. Only k does more: on a zero code it hands the
 * received ID to saveToken and then calls a_2.f().o(). saveToken stores that ID through
 * InputValidator as gcm_token with os set to "8", and it may start a sync through PushSyncManager.
 */
package com.renmenix.easyringv3.oppo;

import android.content.Context;
import android.util.Log;

import com.renmenix.easyringv3.gcm.PushSyncManager;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.heytap.mcssdk.AppPushService;
import com.heytap.mcssdk.a_2;
import com.heytap.mcssdk.e.b_2;
import com.heytap.mcssdk.e.c_2;
import com.heytap.mcssdk.h.e_2;

import java.util.Arrays;
import java.util.List;

public class PushMessageService extends AppPushService {

    private Context context = null;
    /**
     * Each override in this callback treats response code 0 as success. Apart from k, each one
     * only logs the code and, on success, the returned list or status.
     */
    private c_2 pushCallback = new b_2() {

        /**
         * 注册
         */
        @Override
        public void k(int responseCode, String registerID) {
            // Only a zero code stores registerID through saveToken, using the service's
            // application context, before a_2.f().o() runs. Any other code just logs the second
            // argument next to the code.
            if (responseCode == 0) {
                Log.i( "aaaa","oppo registerId:" + registerID);

                saveToken(getApplicationContext(), registerID);
                a_2.f().o();
            } else {
                Log.i("aaaa","oppo code=" + responseCode + ",msg=" + registerID);
            }
        }


        @Override
        public void b(int i, String str) {
            Log.i("SetPushTime", "code=" + i + ",result:" + str);
        }

        /**
         * 设置别名
         */
        @Override
        public void f(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("设置别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));

            } else {
                Log.i("设置别名失败", "code=" + responseCode);
            }
        }

        @Override
        public void j(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("获取别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.i("获取别名失败", "code=" + responseCode);
            }
        }

        @Override
        public void l(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("取消别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.i("取消别名失败", "code=" + responseCode);
            }
        }


        /**
         * 设置标签
         */
        @Override
        public void m(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("设置标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.i("设置标签失败","code=" + responseCode);
            }
        }

        @Override
        public void n(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("取消标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));

            } else {
                Log.i("取消标签失败", "code=" + responseCode);
            }
        }

        @Override
        public void c(int responseCode, List<e_2> list) {
            if (responseCode == 0) {
                Log.i("获取标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(list.toArray()));
            } else {
                Log.i("获取标签失败","code=" + responseCode);
            }
        }

        @Override
        public void e(int responseCode, int status) {
            // Both values must be zero for the normal branch; for example, code 0 with status 1 is
            // logged as an error.
            if (responseCode == 0 && status == 0) {
                Log.i("Push状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                Log.i("Push状态错误", "code=" + responseCode + ",status=" + status);
            }

        }

        @Override
        public void d(int responseCode, int status) {
            // Same rule as e: code 0 with status 2 takes the error branch.
            if (responseCode == 0 &&  status == 0) {
                Log.i("通知状态正常", "code=" + responseCode + ",status=" + status);
            } else {
                Log.i("通知状态错误", "code=" + responseCode + ",status=" + status);
            }
        }


        @Override
        public void i(int responseCode) {
            if (responseCode == 0) {
                Log.i("注销成功", "code=" + responseCode);
            } else {
                Log.i("注销失败", "code=" + responseCode);
            }
        }

    };

    /**
     * Writes registerID as gcm_token and sets os to "8" unless the token is non-null and os
     * already reads "1"; in that case nothing is written and no sync starts. Because the stored os
     * becomes "8", not "1", every later call writes the new ID again.
     */
    private void saveToken(Context context, String registerID) {
        String token = InputValidator.getPref(context, "gcm_token","");
        String os=InputValidator.getPref(context,"os","");
        if(token == null || !os.equals("1")){
            // 保存token并标记系统类型
            InputValidator.setPref(context, "gcm_token", registerID);
            InputValidator.setPref(context, "os", "8");
            Log.i("aaaa","default token: "+registerID);
            // A resync starts when mapping_ok is not "ok" while HostFragment.hostDevices has at
            // least one entry, or when issynspush is "yes". For example, two host devices without
            // "ok" trigger startSync, and so does issynspush "yes" with no devices.
            String issynspush= InputValidator.getPref(context, "issynspush","");
            String mapping_ok= InputValidator.getPref(context, "mapping_ok","");
            if((!mapping_ok.equals("ok") && HostFragment.hostDevices.size() > 0)  || issynspush.equals("yes")){
                Log.i("aaaa","获取token在同步之后，需要重新同步");
                PushSyncManager.getInstance().startSync(context);
            }
        }

    }

    /**
     * 接收透传消息
     */
    @Override
    public void a(Context context, com.heytap.mcssdk.h.d_2 message) {
        // The superclass gets the application context rather than the caller's context; after
        // that, the result of message.h() is logged.
        super.a(context.getApplicationContext(), message);
        Log.i("aaaa","透传消息 appMessage:" + message.h());


    }

    /**
     * 普通应用消息
     */
    @Override
    public void b(Context context, com.heytap.mcssdk.h.a_2 message) {

        // Delegates with the given context first and only then logs message.h().
        super.b(context, message);
        Log.i("aaaa","普通应用消息 appMessage:" + message.h());
    }

    @Override
    public void c(Context context, com.heytap.mcssdk.h.b_2 message) {
        // Only delegates to the superclass; nothing is logged for this message type.
        super.c(context, message);

    }
}
