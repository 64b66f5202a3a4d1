/*
 * Checks how each push registration callback stores its token in "gcm_token" and its os code in
 * "os" through InputValidator, and how a new token reaches the push server and the device list.
 * The codes asserted are 1 for MyFirebaseMessagingService, 3 for PushRecevice, 5 for
 * PushMsgReceiver, 7 for PushMessageReceiverImpl, 4 for MiPushMessageReceiver and 8 for the heytap
 * callback. Once "os" is "1", later vendor registrations leave both values as they are, and a
 * registration that reports failure stores nothing.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.heytap.mcssdk.e.c_2;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.renmenix.easyringv3.baidu.PushRecevice;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.gcm.MyFirebaseMessagingService;
import com.renmenix.easyringv3.meizu.PushMsgReceiver;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.oppo.PushMessageService;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.vivo.PushMessageReceiverImpl;
import com.renmenix.easyringv3.xiaomi.MiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

import push.client.DeviceHub;

/** Push tokens (FCM and the vendor SDKs) and their sync with the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    private static final String CAMERA = "DEVA000000000001A";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private String pref(String key) {
        // The default "" makes a key that was never stored read as an empty string, which the
        // failure test relies on.
        return InputValidator.getString(app, key, "");
    }

    private MainActivity loginWithDevices() throws Exception {
        MainActivity main = TestSupport.loginToMain("tester2@mail.example", "abc123");
        // The device list loads asynchronously after login, and the sync tests need the hosts in
        // HostFragment.hostDevices.
        assertTrue("device list never loaded", TestSupport.waitFor(() -> HostFragment.findHost(app, CAMERA) != null, 15000));
        return main;
    }

    /** The registration callback of the heytap SDK, which the service holds. */
    private c_2 heytapCallback() throws Exception {
        PushMessageService svc = Robolectric.buildService(PushMessageService.class).create().get();
        // This reads the callback from the private field pushCallback of a created service, so
        // renaming that field breaks every test that uses it. The tests then call its k(code, id)
        // method directly.
        Field f = PushMessageService.class.getDeclaredField("pushCallback");
        f.setAccessible(true);
        return (c_2) f.get(svc);
    }

    @Test
    public void fcmTokenIsStoredAndBecomesThePushChannel() throws Exception {
        loginWithDevices();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        assertEquals(token, pref("gcm_token"));
        assertEquals("1", pref("os"));
        // onNewToken must also set DeviceHub.channelId to the token, and not only store the
        // preferences.
        assertEquals(token, DeviceHub.channelId);
        assertTrue("the host tab did not sync the new channel",
                TestSupport.waitFor(() -> InputValidator.getInt(app, CAMERA + "_switch") == 1, 5000));
    }

    @Test
    public void vendorTokenSyncsTheDeviceListAndStoresMappingIds() throws Exception {
        loginWithDevices();
        // "mapping_ok" starts empty, so reading "ok" later proves that this registration caused
        // the sync reply.
        assertEquals("", pref("mapping_ok"));
        new MiPushMessageReceiver().onReceiveRegisterResult(app,
                new MiPushCommandMessage("register", Collections.singletonList("mi-reg-1"), 0));
        assertEquals("mi-reg-1", pref("gcm_token"));
        assertTrue("no sync reply", TestSupport.waitFor(() -> "ok".equals(pref("mapping_ok")), 10000));
        for (HostDevBean host : HostFragment.hostDevices) {
            // Every listed host must get a non-empty mapping id stored under its did plus "_m".
            assertFalse("no mapping id for " + host.did, pref(host.did + "_m").isEmpty());
        }
        // the server now pushes the camera's events to this token on the vendor's channel
        TestSupport.postJson("http://push.service.example/stub/event.html", "did", CAMERA, "etype", "1");
        JSONObject pushed = TestSupport.postJson("http://push.service.example/stub/push/fetch.html", "token", "mi-reg-1");
        assertEquals("1", pushed.getString("count"));
        // The pushed entry carries os "4", the code that MiPushMessageReceiver stored with its
        // token.
        assertEquals("4", pushed.getJSONArray("data").getJSONObject(0).getString("os"));
    }

    @Test
    public void eachVendorStoresItsTokenWithItsOsUnlessFcmHasOne() throws Exception {
        c_2 heytap = heytapCallback();
        Runnable[] register = {
            () -> new PushRecevice().onBind(app, 0, "app", "user", "chan", "req"),
            () -> new PushMsgReceiver().onRegisterStatus(app, new RegisterStatus("200", "mz-id")),
            () -> new PushMessageReceiverImpl().onReceiveRegId(app, "vivo-id"),
            () -> new MiPushMessageReceiver().onReceiveRegisterResult(app,
                    new MiPushCommandMessage("register", Collections.singletonList("mi-id"), 0)),
            () -> heytap.k(0, "heytap-id"),
        };
        // These pairs follow the order of register. Each vendor overwrites the previous one's
        // values, because none of them has os "1".
        String[][] stored = {{"user@chan", "3"}, {"mz-id", "5"}, {"vivo-id", "7"}, {"mi-id", "4"}, {"heytap-id", "8"}};
        for (int i = 0; i < register.length; i++) {
            register[i].run();
            assertEquals(stored[i][0], pref("gcm_token"));
            assertEquals(stored[i][1], pref("os"));
        }
        // Only after the vendor pass are FCM-style values written. From then on, every callback
        // must leave "gcm_token" and "os" untouched.
        InputValidator.putString(app, "gcm_token", "fcm-token");
        InputValidator.putString(app, "os", "1");
        for (Runnable r : register) {
            r.run();
            assertEquals("fcm-token", pref("gcm_token"));
            assertEquals("1", pref("os"));
        }
    }

    @Test
    public void failedVendorRegistrationsStoreNothing() throws Exception {
        c_2 heytap = heytapCallback();
        // Each call passes a non-success code to its receiver ("110000", 70000001 and -1 in the
        // others), and all of them together must leave both preferences empty.
        new PushRecevice().onBind(app, 30607, "app", "user", "chan", "req");
        new PushMsgReceiver().onRegisterStatus(app, new RegisterStatus("110000", "mz-id"));
        new MiPushMessageReceiver().onReceiveRegisterResult(app,
                new MiPushCommandMessage("register", Collections.singletonList("mi-id"), 70000001));
        heytap.k(-1, "no network");
        assertEquals("", pref("gcm_token"));
        assertEquals("", pref("os"));
    }
}
