/*
 * Drives the hub live view under Robolectric against the FakeDevice of one hub. Each test calls
 * open(), which logs in, waits for the hosts, starts RealLiveActivity for the hub and waits for
 * its two-row camera list. It then taps controls and checks both sides: the hub's stream counts,
 * video size and settings, and the screen's texts, tags, visibility and toasts. The controller and
 * live fields are set only by open(), so every helper that reads the screen needs open() to have
 * run first. All waiting is polling through TestSupport.waitFor; waitAdvancing also moves the main
 * looper's clock so delayed posts run.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stub.device.FakeDevice;
import stub.device.FakeDevices;

/**
 * Issues 4 and 6: the hub live view (RealLiveActivity): its camera list, the stream of the chosen
 * camera, PTZ, flip, quality, listen, and the hub's sockets. Nothing in the app starts this
 * screen: it is started with the Bundle extra its code reads ("_did"), over the logged-in main
 * screen, as its manifest entry allows.
 */
@RunWith(RobolectricTestRunner.class)
public class HubLiveViewTest {
    /**
     * Login of the account whose host list holds HUB; the same pair is passed to every login in
     * this class.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    /**
     * open() waits for exactly two camera rows and the socket tests for exactly one socket, so
     * both counts depend on this hub's fake setup.
     */
    private static final String HUB = "PPCS-000001-AAAAA";   // "A1" HomeHub: cameras Camera1/Camera2, socket Socket1

    /**
     * Kept so a test can drive lifecycle steps by hand after the screen finishes, as the first
     * test does with pause().
     */
    private ActivityController<RealLiveActivity> controller;
    private RealLiveActivity live;

    @Before
    public void setUp() throws Exception {
        // Clears app and device state before every test, so the stream counts asserted as 0 before
        // any tap start from nothing.
        TestSupport.reset();
        TestSupport.resetDevices();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, waits until every host is logged in, opens the hub's live view and waits for its camera list. */
    private RealLiveActivity open() throws Exception {
        // The main screen must be logged in first, because the live view is started over it and
        // looks the hub up among the loaded hosts.
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        // Both conditions are needed: every host online and the hub present in HostFragment's
        // list, since the screen reads the hub from there by its did.
        assertTrue("hosts never connected", TestSupport.waitFor(
                () -> TestSupport.allHostsOnline() && HostFragment.findHost(main, HUB) != null, 30000));
        // setup() runs create, start and resume; "_did" is the extra the screen reads to pick its
        // hub.
        controller = Robolectric.buildActivity(RealLiveActivity.class,
                new Intent(main, RealLiveActivity.class).putExtra("_did", HUB)).setup();
        live = controller.get();
        // The list fills asynchronously from the hub, so the count is polled; 2 matches Camera1
        // and Camera2.
        assertTrue("no camera list", TestSupport.waitFor(() -> cameras().getAdapter().getCount() == 2, 10000));
        TestSupport.lastToast();
        return live;
    }

    private ListView cameras() {
        return live.findViewById(R.id.ls_real_live);
    }

    private static FakeDevice hub() {
        return FakeDevices.get(HUB);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps camera row i and waits until the hub streams it and the first frame hid the black background. */
    private void watch(int i) throws Exception {
        ListView l = cameras();
        // Fires the item-click listener directly with a freshly built row view, passing i as both
        // position and id.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
        // The stream counts as shown only when the hub has one video stream and the first frame
        // has hidden rl_gl_bg; 15 s covers connecting and the first decode.
        assertTrue("no stream", TestSupport.waitFor(() -> hub().videoStreams() == 1
                && live.findViewById(R.id.rl_gl_bg).getVisibility() == View.GONE, 15000));
    }

    private static boolean toast(String expected) throws Exception {
        // Collects every toast seen while polling, used only to explain a failure.
        StringBuilder seen = new StringBuilder();
        boolean shown = TestSupport.waitFor(() -> {
            String t = TestSupport.lastToast();
            if (t != null) seen.append('[').append(t).append(']');
            // Resetting after each read means the next poll sees only a toast shown after it, so a
            // stale one cannot match twice.
            ShadowToast.reset();
            return expected.equals(t);
        }, 10000);
        // A timeout fails here with the toasts seen, so the method only ever returns true.
        assertTrue("no toast " + expected + ", saw " + seen, shown);
        return shown;
    }

    /** Like TestSupport.waitFor, but moves the main looper's clock on while waiting, so delayed posts run. */
    private static boolean waitAdvancing(Callable<Boolean> condition, long timeoutMs) throws Exception {
        return TestSupport.waitFor(() -> {
            // Each poll idles 50 ms of main-looper time; a one-second delayed post therefore runs
            // after about 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        }, timeoutMs);
    }

    private static void touchUp(View v) {
        // Down time and event time are both now; position (0,0) and meta state 0.
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP is sent; the PTZ test uses it to end the hold started by
        // performLongClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void chosenCameraStreamsAndLeavingStopsIt() throws Exception {
        open();
        // Builds row 1 from the adapter and reads its name, checking the row order Camera1 then
        // Camera2.
        assertEquals("Camera2", text(cameras().getAdapter().getView(1, null, cameras()).findViewById(R.id.tv_sensor_name)));
        // Nothing streams until a row is chosen.
        assertEquals(0, hub().videoStreams());
        watch(1);
        // Without a quality choice the stream opens at 1280x720, and the label shows the HD string
        // to match.
        assertEquals("1280x720", hub().videoSize());
        assertTrue(TestSupport.waitFor(() -> live.getString(R.string.live_quality_hd).equals(text(live.findViewById(R.id.tv_fbl_val))), 5000));
        // ibtn_left finishes the screen.
        live.findViewById(R.id.ibtn_left).performClick();
        assertTrue(live.isFinishing());
        // Robolectric does not move the lifecycle on finish(), so pause is driven by hand before
        // checking the hub stopped streaming.
        controller.pause();
        assertTrue("the hub still streams", TestSupport.waitFor(() -> hub().videoStreams() == 0, 10000));
    }

    @Test
    public void ptzStepsHoldsAndFlipReachTheHub() throws Exception {
        open();
        watch(0);
        // A single tap on the right arrow is expected to leave the hub's "ptz" setting at 4.
        live.findViewById(R.id.tv_live_land_ptz_right).performClick();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(4).equals(hub().getSetting("ptz")), 10000));
        View left = live.findViewById(R.id.tv_live_land_ptz_left);
        // A long press is a hold: the hub's "ptz" goes to 3 and stays until the finger lifts.
        left.performLongClick();
        assertTrue("no hold", TestSupport.waitFor(() -> Integer.valueOf(3).equals(hub().getSetting("ptz")), 10000));
        // Lifting the finger must send the stop, seen as "ptz" going back to 0.
        touchUp(left);
        assertTrue("the hold never stopped", TestSupport.waitFor(() -> Integer.valueOf(0).equals(hub().getSetting("ptz")), 10000));
        // The flip button is locked while a request is pending; its tag returns to "0" once the
        // hub has answered.
        live.findViewById(R.id.tv_filp_tb).performClick();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(1).equals(hub().getSetting("flip1")), 10000));
        // the hub's answer (1315) releases the button
        assertTrue(TestSupport.waitFor(() -> "0".equals(live.findViewById(R.id.tv_filp_tb).getTag().toString()), 10000));
        // The second flip writes its own setting, "flip2".
        live.findViewById(R.id.tv_filp_lr).performClick();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(1).equals(hub().getSetting("flip2")), 10000));
    }

    @Test
    public void qualitySwitchRestartsTheStreamInTheOtherSize() throws Exception {
        open();
        watch(0);
        // tv_quality only opens the panel; the choice is made by tv_sd or tv_hd.
        live.findViewById(R.id.tv_quality).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_change_quality).getVisibility());
        live.findViewById(R.id.tv_sd).performClick();
        // A switch first stops the running stream; the new size is asked for only after that stop.
        assertTrue("the old stream went on", TestSupport.waitFor(() -> hub().videoStreams() == 0, 10000));
        // the screen asks for the new stream a second after the hub's answer to the stop
        assertTrue(waitAdvancing(() -> "640x360".equals(hub().videoSize())
                && live.getString(R.string.live_quality_sd).equals(text(live.findViewById(R.id.tv_fbl_val))), 10000));
        // The panel closes once the new stream is up.
        assertEquals(View.GONE, live.findViewById(R.id.ll_change_quality).getVisibility());
        live.findViewById(R.id.tv_quality).performClick();
        // Switching back follows the same stop, delay and restart path and ends at 1280x720.
        live.findViewById(R.id.tv_hd).performClick();
        assertTrue(TestSupport.waitFor(() -> hub().videoStreams() == 0, 10000));
        assertTrue(waitAdvancing(() -> "1280x720".equals(hub().videoSize())
                && live.getString(R.string.live_quality_hd).equals(text(live.findViewById(R.id.tv_fbl_val))), 10000));
    }

    @Test
    public void listenTurnsTheHubSoundOnAndOffAndBlocksTalk() throws Exception {
        open();
        watch(0);
        // Picture alone opens no audio stream; sound starts only through the listen button.
        assertEquals(0, hub().audioStreams());
        live.findViewById(R.id.tv_listener).performClick();
        assertTrue("no sound", TestSupport.waitFor(() -> hub().audioStreams() == 1, 10000));
        // The listen tag is "0" once the audio stream is up.
        assertEquals("0", live.findViewById(R.id.tv_listener).getTag().toString());
        // Talking is refused while listening: only the is_listening toast, and the hub never gets
        // a "talking" setting.
        live.findViewById(R.id.tv_speak).performClick();
        assertTrue(toast(live.getString(R.string.is_listening)));
        assertNull(hub().getSetting("talking"));
        // Turning listening off stops only the audio; the video stream stays at one.
        live.findViewById(R.id.tv_listener).performClick();
        assertTrue("the sound went on", TestSupport.waitFor(() -> hub().audioStreams() == 0, 10000));
        assertEquals(1, hub().videoStreams());
    }

    /** The hub's sockets in the live view; the switch reaches the hub, a refresh shows its new state. */
    @Test
    public void socketSwitchInTheLiveViewReachesTheHub() throws Exception {
        open();
        // iv_show_charges switches the panel to the socket list, titled in tv_tmp.
        live.findViewById(R.id.iv_show_charges).performClick();
        assertEquals(live.getString(R.string.live_socketlist_title), text(live.findViewById(R.id.tv_tmp)));
        ListView sockets = live.findViewById(R.id.ls_socket);
        // The socket list is loaded from the hub asynchronously, so its single row is polled for.
        assertTrue(TestSupport.waitFor(() -> sockets.getAdapter().getCount() == 1, 10000));
        View row = sockets.getAdapter().getView(0, null, sockets);
        assertEquals("Socket1", text(row.findViewById(R.id.tv_socket_name)));
        SwitchButton sw = row.findViewById(R.id.swbtn_socket);
        // Socket1 starts switched on.
        assertTrue(sw.isChecked());
        TestSupport.lastToast();
        // A tap toggles the switch and sends the new state; success is reported only by the
        // host_setting_success toast.
        sw.performClick();
        assertTrue(toast(live.getString(R.string.host_setting_success)));
        // A refresh reloads the sockets from the hub, so the unchecked switch proves the hub
        // itself now has the socket off.
        live.findViewById(R.id.ibtn_refresh_network).performClick();
        assertTrue("the hub kept the socket on", TestSupport.waitFor(() -> sockets.getAdapter().getCount() == 1
                && !((SwitchButton) sockets.getAdapter().getView(0, null, sockets).findViewById(R.id.swbtn_socket)).isChecked(), 10000));
    }

    /** Off and on again from the same row: each tap sends what the switch now shows, so the hub ends on. */
    @Test
    public void socketSwitchedOffAndOnAgainEndsOn() throws Exception {
        open();
        live.findViewById(R.id.iv_show_charges).performClick();
        ListView sockets = live.findViewById(R.id.ls_socket);
        assertTrue(TestSupport.waitFor(() -> sockets.getAdapter().getCount() == 1, 10000));
        // The same row view takes both taps, so the second tap flips it back and sends on.
        SwitchButton sw = sockets.getAdapter().getView(0, null, sockets).findViewById(R.id.swbtn_socket);
        TestSupport.lastToast();
        sw.performClick();
        assertTrue(toast(live.getString(R.string.host_setting_success)));
        sw.performClick();
        assertTrue(toast(live.getString(R.string.host_setting_success)));
        live.findViewById(R.id.ibtn_refresh_network).performClick();
        // A refresh empties the list at once and refills it when the hub answers.
        assertEquals(0, sockets.getAdapter().getCount());
        assertTrue(TestSupport.waitFor(() -> sockets.getAdapter().getCount() == 1, 10000));
        assertTrue("the hub left the socket off",
                ((SwitchButton) sockets.getAdapter().getView(0, null, sockets).findViewById(R.id.swbtn_socket)).isChecked());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void controlsAskForACameraFirst() throws Exception {
        open();
        // Without a chosen camera each control only shows live_select_a_cam and sends nothing.
        live.findViewById(R.id.tv_filp_tb).performClick();
        assertTrue(toast(live.getString(R.string.live_select_a_cam)));
        live.findViewById(R.id.tv_listener).performClick();
        assertTrue(toast(live.getString(R.string.live_select_a_cam)));
        // Checked on the hub: no flip setting and no video or audio stream were opened.
        assertNull(hub().getSetting("flip1"));
        assertEquals(0, hub().videoStreams());
        assertEquals(0, hub().audioStreams());
    }
}
