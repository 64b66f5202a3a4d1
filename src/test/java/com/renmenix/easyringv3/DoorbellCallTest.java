/*
 * Robolectric tests for doorbell calls. A ring reaching a running app opens RealLive00Activity as
 * a call panel, a push for a "C1" doorbell posts a notification that opens DoorbellActivity, and
 * push launches without the main screen check the account before they stream. setUp zeroes static
 * state on RealLive00Activity and MainActivity and resets the fake devices, so a live view or
 * active flag from one test does not leak into the next. The helpers build on each other: ring
 * needs a ready host from mainWithReadyHost, while pushLaunch and the standalone call screen
 * expect a stored login or a device row inserted through DatabaseHelper first.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renmenix.easyringv3.baidu.PushRecevice;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stub.device.FakeDevices;

/** A doorbell rings (live view call panel), the call screen, and the push launch check. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellCallTest {
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String HUB = "PPCS-000001-AAAAA";       // "A1": its ring opens the live view
    private static final String CALL_BELL = "PPCS-000002-BBBBB"; // "C1": its push opens the call screen
    private static final String TALK_CAM = "DEVB000000000002B";  // "03": the type that talks
    private static final String NOT_OWNED = "DEVD000000000004D"; // on no list of this account

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // These statics live across tests in the same JVM, so they are zeroed before every test.
        RealLive00Activity.RealLiveInstances = 0;
        MainActivity.activeFlag = 0;
        TestSupport.resetDevices();
    }

    /** Logs in and waits on the device tab until every host is connected and this one has its cameras. */
    private MainActivity mainWithReadyHost(String did) throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        // Both conditions are required: every host connected, and this host's camera list filled,
        // because the ring and the call screen both work on camera 0.
        assertTrue("hosts never became ready", TestSupport.waitFor(() -> {
            if (!TestSupport.allHostsOnline()) return false;
            HostDevBean h = HostFragment.findHost(main, did);
            return h != null && h.getstCamList().size() > 0;
        }, 30000));
        return main;
    }

    /** The doorbell rings at camera 0 while the app is in front: the live view opens as a call. */
    private RealLive00Activity ring() throws Exception {
        // The returned main screen is not kept; the live view is started from the intent that the
        // ring produces.
        mainWithReadyHost(HUB);
        FakeDevices.get(HUB).notifyCall(0);
        Intent next = TestSupport.nextStarted(10000);
        assertNotNull("the ring opened nothing", next);
        assertEquals(RealLive00Activity.class.getName(), next.getComponent().getClassName());
        RealLive00Activity live = (RealLive00Activity) TestSupport.start(next);
        // The placeholder image turning GONE is taken as the sign that the first frame arrived.
        assertTrue("no first frame", TestSupport.waitFor(
                () -> live.findViewById(R.id.iv_play_default).getVisibility() == View.GONE, 15000));
        return live;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the dialog in front, or null when it is none with a message. */
    private static String dialogMessage() {
        // Null comes from either step, when no dialog exists yet or when the dialog has no tv_mesg
        // view. Callers poll until the message matches.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView mesg = d == null ? null : (TextView) d.findViewById(R.id.tv_mesg);
        return mesg == null ? null : mesg.getText().toString();
    }

    @Test
    public void ringOpensCallPanelAndDeviceHangUpClosesIt() throws Exception {
        RealLive00Activity live = ring();
        // A call shows the calling panel and hides the normal live-view menu.
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_calling).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.ll_menu).getVisibility());
        assertEquals(live.getString(R.string.live_calling_notice), text(live, R.id.tv_calling_status));
        // This ioctl from the hub on channel 0 is what the app must treat as the far end hanging
        // up, shown as the doorbell_has_down dialog.
        FakeDevices.get(HUB).sendIoctl(0, new byte[]{1, 0, 0, 0});
        assertTrue(TestSupport.waitFor(() -> live.getString(R.string.doorbell_has_down).equals(dialogMessage()),
                10000));
        // Confirming the dialog must close the live view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void ringOnPhoneRegisteredWithVendorCPushOpensCallToo() throws Exception {
        // Stores the "os" preference before ringing; the expected call panel is the same as
        // without it.
        CommUtil.putString(RuntimeEnvironment.getApplication(), "os", "8");
        RealLive00Activity live = ring();
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_calling).getVisibility());
        assertEquals(live.getString(R.string.live_calling_notice), text(live, R.id.tv_calling_status));
    }

    @Test
    public void rejectTellsTheDoorbellAndCloses() throws Exception {
        RealLive00Activity live = ring();
        // Reject must finish the screen, set the hub's talking setting back to 0, and stop all of
        // its video streams.
        live.findViewById(R.id.tv_reject).performClick();
        assertTrue(live.isFinishing());
        assertTrue("the doorbell heard no reject", TestSupport.waitFor(
                () -> Integer.valueOf(0).equals(FakeDevices.get(HUB).getSetting("talking")), 10000));
        assertTrue("the doorbell still streams", TestSupport.waitFor(() -> FakeDevices.get(HUB).videoStreams() == 0, 10000));
    }

    /** A call notification opens the live view with the app not running (no main screen). */
    private RealLive00Activity pushLaunch(String did, String devName) throws Exception {
        // Builds the intent a call notification would carry (did, devName, pushflag true, dsIndex
        // 0) and starts the live view directly, with no main screen.
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, RealLive00Activity.class).putExtra("did", did)
                .putExtra("devName", devName).putExtra("pushflag", true).putExtra("dsIndex", 0);
        return (RealLive00Activity) TestSupport.start(push);
    }

    private static void loginWithoutMain() throws Exception {
        // Logs in only; a non-empty stored token marks the login as done, and no device list is
        // loaded.
        TestSupport.typeLogin(ACCOUNT, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(TestSupport.waitFor(() -> !CommUtil.getStringPref(app, "token").isEmpty(), 15000));
    }

    @Test
    public void callNotificationWithAppNotRunningConnectsAnswersAndHangsUp() throws Exception {
        loginWithoutMain();
        // No main screen loads the list, so the device row is inserted by hand, with type "03",
        // the type that talks.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDevice("03", "GardenCamera", "123456", TALK_CAM, 0, "false");
        RealLive00Activity live = pushLaunch(TALK_CAM, "Camera1");
        assertEquals(View.VISIBLE, live.findViewById(R.id.rl_calling).getVisibility());
        assertTrue("no first frame", TestSupport.waitFor(
                () -> live.findViewById(R.id.iv_play_default).getVisibility() == View.GONE, 15000));
        // Answering must start sending voice, which shows up as talk bytes counted on the fake
        // device.
        live.findViewById(R.id.tv_answer).performClick();
        assertTrue("no voice reached the device", TestSupport.waitFor(
                () -> FakeDevices.get(TALK_CAM).talkBytes() > 0, 10000));
        live.findViewById(R.id.tv_hangup).performClick();
        assertTrue(live.isFinishing());
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(0).equals(FakeDevices.get(TALK_CAM).getSetting("talking")), 10000));
    }

    @Test
    public void pushForDeviceNoLongerOnAccountRemovesItAndCloses() throws Exception {
        loginWithoutMain();
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The stored row names a device the account does not own, so the launch must show the
        // limited dialog and delete the row before it is confirmed.
        db.insertDevice("00", "NewCamera", "123456", NOT_OWNED, 0, "false");
        RealLive00Activity live = pushLaunch(NOT_OWNED, "Camera1");
        assertTrue(TestSupport.waitFor(() -> live.getString(R.string.the_device_is_limited).equals(dialogMessage()),
                15000));
        for (HostDevBean h : db.queryDevices(0)) {
            assertFalse(NOT_OWNED.equals(h.did));
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(live.isFinishing());
    }

    /** The call push of the "C1" doorbell arrives and the user taps its notification. */
    private DoorbellActivity openCallScreen(Context context) throws Exception {
        // onMessage gets a JSON body naming the C1 doorbell with mesg_type "0", and exactly one
        // notification must be posted.
        new PushRecevice().onMessage(context, "{\"did\":\"" + CALL_BELL + "\",\"message\":\"Ring\",\"mesg_type\":\"0\","
                + "\"dev_type\":\"C1\",\"dev_name\":\"CallDoorbell\"}", "");
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        // getSavedIntent returns the intent inside the notification's PendingIntent, which is then
        // started the way a tap would start it.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(DoorbellActivity.class.getName(), open.getComponent().getClassName());
        DoorbellActivity call = (DoorbellActivity) TestSupport.start(open);
        assertEquals("CallDoorbell", text(call, R.id.tv_title));
        // Ready means an fps label with a positive number and the loading dialog gone. "15fps"
        // matches, while "0fps" does not, because the first digit must be 1 to 9.
        assertTrue("no stream", TestSupport.waitFor(() -> text(call, R.id.tv_fps).matches("[1-9][0-9]*fps")
                && !ShadowDialog.getLatestDialog().isShowing(), 15000));
        assertEquals(call.getString(R.string.live_quality_qvga), text(call, R.id.tv_fbl_val));
        // Exactly one audio stream shows the call screen is listening to the doorbell before any
        // talk starts.
        assertEquals("listening", 1, FakeDevices.get(CALL_BELL).audioStreams());
        return call;
    }

    @Test
    public void callScreenFromPushTalksAndHangsUp() throws Exception {
        // The main screen is passed as the Context, so the push arrives while the app is running.
        DoorbellActivity call = openCallScreen(mainWithReadyHost(CALL_BELL));
        // This button starts talking: the doorbell must receive voice bytes and have talking set
        // to 1.
        call.findViewById(R.id.tv_no_voice).performClick();
        assertTrue("no voice reached the doorbell", TestSupport.waitFor(
                () -> FakeDevices.get(CALL_BELL).talkBytes() > 0, 10000));
        assertEquals(Integer.valueOf(1), FakeDevices.get(CALL_BELL).getSetting("talking"));
        call.findViewById(R.id.tv_hand_up).performClick();
        assertTrue(call.isFinishing());
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(0).equals(FakeDevices.get(CALL_BELL).getSetting("talking")), 10000));
        // Hanging up must also close both the video and audio streams on the doorbell.
        assertTrue("the doorbell still streams", TestSupport.waitFor(() -> FakeDevices.get(CALL_BELL).videoStreams() == 0
                && FakeDevices.get(CALL_BELL).audioStreams() == 0, 10000));
    }

    @Test
    public void callScreenWithAppNotRunningConnectsByItself() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without a main screen, the row is inserted directly so the call screen can find the
        // device and connect by itself.
        DatabaseHelper.getInstance(app).insertDevice("C1", "CallDoorbell", "123456", CALL_BELL, 0, "false");
        DoorbellActivity call = openCallScreen(app);
        call.findViewById(R.id.tv_hand_up).performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void callScreenRecordsMp4() throws Exception {
        DoorbellActivity call = openCallScreen(mainWithReadyHost(CALL_BELL));
        call.findViewById(R.id.tv_record).performClick();
        assertTrue("recording never started", TestSupport.waitFor(
                () -> call.findViewById(R.id.rl_recode).getVisibility() == View.VISIBLE, 10000));
        // The condition never holds, so the full 2.5 s timeout runs as a fixed pause and the
        // result is ignored.
        TestSupport.waitFor(() -> false, 2500); // a key frame comes every 2 s
        call.findViewById(R.id.tv_record).performClick();
        // Recordings are expected under the app's external files directory in the did/video
        // folder, as exactly one non-empty .mp4 file.
        File dir = new File(call.getExternalFilesDir(null), CALL_BELL + "/video");
        assertTrue("no MP4 file", TestSupport.waitFor(() -> {
            File[] files = dir.listFiles((d, n) -> n.endsWith(".mp4"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }, 10000));
    }

    @Test
    public void pushWithStaleTokenRemovesDeviceAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A token the server does not accept is stored in place of a login.
        CommUtil.setStringPref(app, "token", "no-such-token");
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.insertDevice("A1", "HomeHub", "123456", HUB, 0, "false");
        RealLive00Activity live = pushLaunch(HUB, "Camera1");
        assertTrue(TestSupport.waitFor(() -> live.getString(R.string.the_token_overdue_invalid).equals(dialogMessage()),
                15000));
        // The only stored row must be gone before the token dialog is confirmed.
        assertEquals(0, db.queryDevices(0).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(live.isFinishing());
    }
}
