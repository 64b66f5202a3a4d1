/*
 * Drives the app's push receivers with payloads that a stub push server queued, and checks the
 * notifications that Robolectric's NotificationManager shadow records. Most tests follow the same
 * steps: map a token to a device with an os code, have the server queue an event for it through
 * eventPushedTo, hand that data to MyFirebaseMessagingService, MiPushMessageReceiver or
 * PushRecevice, and then read each notification's channel, text and saved content intent to see
 * which screen a tap would open. The last test instead boots DPS_Service and posts notices
 * straight to it, so it must destroy the service and deinitialise DPS_API even when an assertion
 * fails.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.renmenix.easyringv3.baidu.PushRecevice;
import com.renmenix.easyringv3.gcm.MyFirebaseMessagingService;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.xiaomi.MiPushMessageReceiver;
import com.torbemex.ppcs_api.DPS_API;
import com.torbemex.ppcs_api.DPS_Service;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Incoming pushes (FCM, vendor pass-through, private push service) and their notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * The PushRecevice tests send these two ids down different routes: a type-0 push for DOORBELL
     * opens DoorbellActivity, and a type-1 push for CAMERA opens MainActivity.
     */
    private static final String CAMERA = "DEVA000000000001A";
    private static final String DOORBELL = "PPCS-000002-BBBBB";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Reports a device event to the server and fetches what it pushed to the token. */
    private Map<String, String> eventPushedTo(String token, String did, String etype) throws Exception {
        // The fourth argument comes back later, for example as the int extra "timescale" in the
        // alarm test. Asserting a count of exactly "1" means a leftover or doubled push in the
        // token's queue fails here, and not in some later assertion about the payload.
        JSONObject fetched = TestSupport.pushEvent(token, did, etype, "1700000000");
        assertEquals("1", fetched.getString("count"));
        // The map returned here is used as the RemoteMessage data, as the MiPushMessage extras, or
        // as the source of the "message" field, depending on the receiver.
        return TestSupport.firstPushData(fetched);
    }

    private List<Notification> notifications() {
        // Robolectric gives each test a fresh Application, so this list starts empty and the tests
        // can count notifications by their absolute number.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        // String.valueOf turns a missing text into "null", so a comparison fails by mismatch and
        // not with a NullPointerException.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent tap(Notification n) {
        // The PendingIntent's shadow keeps the Intent it was built from, so the target and extras
        // can be read without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void ringPushPostsCallingNotificationThatOpensLiveView() throws Exception {
        TestSupport.loginToMain("tester2@mail.example", "abc123");
        // Login must first load a host list that contains CAMERA, because the tap intent is later
        // started as a real live view.
        assertTrue(TestSupport.waitFor(() -> HostFragment.findHost(app, CAMERA) != null, 15000));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The os code "1" is the code that MyFirebaseMessagingService stores for its own token, as
        // PushTokenTest shows. The vendor tests use "4" and "3".
        TestSupport.mapPushToken(token, "1", CAMERA, "00");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // An event of type "0" comes through this receiver on channel "calling001". Other
        // receivers put a type-0 event on channel "alarm001".
        fcm.onMessageReceived(new RemoteMessage(eventPushedTo(token, CAMERA, "0")));

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("calling001", n.getChannelId());
        assertEquals("HallCamera Doorbell call", text(n));
        Intent open = tap(n);
        assertEquals(RealLive00Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("did"));
        assertEquals("HallCamera", open.getStringExtra("devName"));
        assertTrue(open.getBooleanExtra("pushflag", false));
        // For RealLive00Activity started from this receiver, dsIndex is an int extra, while the
        // alarm and Xiaomi intents carry it as the string "1". A change must keep both extra
        // types.
        assertEquals(1, open.getIntExtra("dsIndex", -1));
        Activity live = TestSupport.start(open);
        assertFalse(live.isFinishing());
        // A null result from nextStarted(500) means the live view did not start another activity
        // within that limit.
        assertNull("the live view sent the user elsewhere", TestSupport.nextStarted(500));
    }

    @Test
    public void alarmPushOpensEventListAndUnknownTypeIsDropped() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestSupport.mapPushToken(token, "1", CAMERA, "00");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(eventPushedTo(token, CAMERA, "1")));
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("alarm001", n.getChannelId());
        // This checks that the channel is registered with the manager itself, and not only named
        // on the notification.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("alarm001"));
        Intent open = tap(n);
        assertEquals(EventList00Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("dsIndex"));
        // The string "1700000000" given to pushEvent arrives parsed as an int. It fits, because it
        // is below 2147483647.
        assertEquals(1700000000, open.getIntExtra("timescale", 0));
        assertEquals("1", open.getStringExtra("mesg_type"));

        fcm.onMessageReceived(new RemoteMessage(eventPushedTo(token, CAMERA, "9")));
        // eventPushedTo already proved that the server queued the type-9 push, so a count still at
        // 1 shows that the receiver itself dropped it.
        assertEquals(1, notifications().size());
    }

    @Test
    public void avNotifyBroadcastShowsActionAndValue() throws Exception {
        Intent notify = new Intent("com.icare.acebell.avnotify");
        notify.putExtra("av_notify_msg", new com.p2p.pppp_api.AVNotify.SIoctrlNotifyMessage(3, 7));
        app.sendBroadcast(notify);
        // The broadcast is delivered on the main looper, so the looper is idled before the toast
        // is read. SIoctrlNotifyMessage(3, 7) must show as its two numbers joined by "----".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3----7", TestSupport.lastToast());
    }

    private Notification withText(String text) {
        for (Notification n : notifications()) {
            if (text.equals(text(n))) return n;
        }
        // This throws rather than returning null, so a missing notification fails with the text
        // that was expected.
        throw new AssertionError("no notification says " + text);
    }

    private Notification titled(String title) {
        for (Notification n : notifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        // This returns null and does not throw, because waitFor polls it until the notice appears.
        return null;
    }

    @Test
    public void xiaomiPassThroughNotifiesWithTheDeviceSound() throws Exception {
        TestSupport.mapPushToken("mi-token", "4", CAMERA, "00");
        // Saving soundIndex 1 for the device is what makes the notification's sound the URI of
        // R.raw.doorbell.
        InputValidator.saveInt(app, CAMERA + "_soundIndex", 1);
        MiPushMessageReceiver mi = new MiPushMessageReceiver();
        Map<String, String> ring = eventPushedTo("mi-token", CAMERA, "0");
        // The MiPushMessage is built from the payload's "content" field, with the whole map as its
        // extras.
        mi.onReceivePassThroughMessage(app, new MiPushMessage(ring.get("content"), ring));
        Notification n = notifications().get(0);
        // Through this receiver, even a ring (type 0) goes on "alarm001", and its text is the
        // device name followed by the string event_0.
        assertEquals("alarm001", n.getChannelId());
        assertEquals("HallCamera " + app.getString(R.string.event_0), text(n));
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.doorbell, String.valueOf(n.sound));
        Intent open = tap(n);
        assertEquals(RealLive00Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("did"));
        assertEquals("1", open.getStringExtra("dsIndex"));

        // type 5 names no screen: the notice opens the app
        Map<String, String> other = eventPushedTo("mi-token", CAMERA, "5");
        mi.onReceivePassThroughMessage(app, new MiPushMessage(other.get("content"), other));
        // A count of 2 shows that the second notice did not replace the first one.
        assertEquals(2, notifications().size());
        Notification other5 = withText("HallCamera " + app.getString(R.string.event_5));
        assertEquals(SplashScreenActivity.class.getName(), tap(other5).getComponent().getClassName());
    }

    /** Takes what the server queued for the token. */
    private static void drain(String token) throws Exception {
        // The reply is discarded. Fetching empties the token's queue, so the count-of-one check in
        // eventPushedTo can hold.
        TestSupport.postJson("http://push.service.example/stub/push/fetch.html", "token", token);
    }

    /** Each push's text names what the app does with its type: 3 an unlock in the event list, 4 a call. */
    @Test
    public void pushTextsAgreeWithWhatTheTypeOpens() throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        TestSupport.mapPushToken(token, "1", CAMERA, "00");
        TestSupport.mapPushToken("mi-token", "4", CAMERA, "00");
        drain(token);   // what other tests left queued
        drain("mi-token");
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage(eventPushedTo(token, CAMERA, "3")));
        assertEquals(EventList00Activity.class.getName(), tap(withText("HallCamera Door unlocked")).getComponent().getClassName());

        // The type-3 event was reported for CAMERA, which is also mapped to mi-token, so that
        // queue is emptied again before the type-4 push is counted.
        drain("mi-token");
        Map<String, String> call = eventPushedTo("mi-token", CAMERA, "4");
        new MiPushMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage(call.get("content"), call));
        Intent open = tap(withText("HallCamera Someone is calling from the doorbell"));
        assertEquals(RealLive00Activity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void baiduMessageOpensDoorbellForC1AndMainOtherwise() throws Exception {
        // Both devices share the one token with os "3", so the two payloads differ only in device
        // and type.
        TestSupport.mapPushToken("user@chan", "3", DOORBELL, "00");
        TestSupport.mapPushToken("user@chan", "3", CAMERA, "00");
        PushRecevice baidu = new PushRecevice();
        baidu.onMessage(app, eventPushedTo("user@chan", DOORBELL, "0").get("message"), null);
        baidu.onMessage(app, eventPushedTo("user@chan", CAMERA, "1").get("message"), null);
        assertEquals(2, notifications().size());
        // Through PushRecevice the text carries no device name: "Doorbell call" for type 0 and
        // "Motion alarm" for type 1. The doorbell intent uses the extras "_did" and "hostName".
        Intent door = tap(withText("Doorbell call"));
        assertEquals(DoorbellActivity.class.getName(), door.getComponent().getClassName());
        assertEquals(DOORBELL, door.getStringExtra("_did"));
        assertEquals("CallDoorbell", door.getStringExtra("hostName"));
        assertEquals(MainActivity.class.getName(), tap(withText("Motion alarm")).getComponent().getClassName());
    }

    @Test
    public void twoDoorbellCallsEachOpenTheirOwnDoorbell() throws Exception {
        String second = "PPCS-000004-DDDDD";
        TestSupport.mapPushToken("user@chan", "3", DOORBELL, "00");
        TestSupport.mapPushToken("user@chan", "3", second, "00");
        PushRecevice baidu = new PushRecevice();
        baidu.onMessage(app, eventPushedTo("user@chan", DOORBELL, "0").get("message"), null);
        baidu.onMessage(app, eventPushedTo("user@chan", second, "0").get("message"), null);
        Set<String> opened = new HashSet<>();
        // Android matches PendingIntents without regard to their extras, so collecting both "_did"
        // values catches a second call that reused the first notice's intent.
        for (Notification n : notifications()) opened.add(tap(n).getStringExtra("_did"));
        assertEquals(new HashSet<>(Arrays.asList(DOORBELL, second)), opened);
    }

    @Test
    public void bootStartsPrivatePushServiceWhichShowsNotices() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast must have started DPS_Service. The same intent is then used to build
        // and start the service by hand, with flags 0 and startId 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DPS_Service.class.getName(), started.getComponent().getClassName());
        ServiceController<DPS_Service> service = Robolectric.buildService(DPS_Service.class, started).create().startCommand(0, 1);
        try {
            TestSupport.postJson("http://push.service.example/stub/dps/send.html", "title", "Front door", "content", "Someone rang");
            // Notices reach the service from the stub server asynchronously, so the test polls for
            // the title within a 10000 limit.
            assertTrue(TestSupport.waitFor(() -> titled("Front door") != null, 10000));
            Notification n = titled("Front door");
            assertEquals("Someone rang", text(n));
            assertEquals(SplashScreenActivity.class.getName(), tap(n).getComponent().getClassName());

            // a notice with a picture shows the picture the server names
            TestSupport.postJson("http://push.service.example/stub/dps/send.html", "title", "Garden", "content", "Motion",
                    "dlinfo", "HTTPmedia.example", "filename", "shop/camera_black.png");
            assertTrue(TestSupport.waitFor(() -> titled("Garden") != null, 10000));
            // A notice with "dlinfo" and "filename" must end up with a large icon. A notice
            // without them opens SplashScreenActivity.
            assertNotNull(titled("Garden").getLargeIcon());
        } finally {
            service.destroy();
            DPS_API.DPS_DeInitialize();
        }
    }
}
