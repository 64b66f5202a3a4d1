/*
 * Drives the live-view screen and the multi-view grid under Robolectric against the simulated
 * devices in FakeDevices. Each test checks both what the screen shows and what the device side
 * recorded: stream counts, video size, talk bytes and settings. setUp runs before every test and
 * clears the shared test state, the static live-instance count and the fake devices, because
 * HostFragment.hostDevices and that count are static and would otherwise carry over from one test
 * to the next. Most tests reach the screen through openLive, then poll with TestSupport.waitFor
 * and its timeouts, and use advance to run delayed main-looper posts.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import stub.device.FakeDevices;

/** The live view of a device opened from the device tab (RealLive00Activity). */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * The account whose device list holds both HUB and TALK_CAM, which the tests open through
     * openLive after logging in with it.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String HUB = "PPCS-000001-AAAAA";      // "A1", cameras Camera1/Camera2
    private static final String TALK_CAM = "DEVB000000000002B"; // "03", IOTC, the type that talks

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The instance count is static, so it is zeroed here to make every test's screen start
        // from the same count as a first launch.
        RealLive00Activity.RealLiveInstances = 0;
        TestSupport.resetDevices();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, waits on the device tab until the host is ready and taps its picture. */
    private RealLive00Activity openLive(String did) throws Exception {
        // Two waits in a row: first for every host to be online and the list to be non-empty, then
        // for this host to reach state 2 with at least one camera; each allows 30 s because
        // devices connect asynchronously.
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        assertTrue("hosts never connected", TestSupport.waitFor(
                () -> TestSupport.allHostsOnline() && HostFragment.hostDevices.size() > 0, 30000));
        assertTrue("host never became ready", TestSupport.waitFor(() -> online(main, did)
                && HostFragment.findHost(main, did).getstCamList().size() > 0, 30000));
        RecyclerView list = main.findViewById(R.id.rv_host);
        // The row position comes from the bean found by did; RecyclerView only binds rows near the
        // screen, so it scrolls there and polls until findViewHolderForAdapterPosition stops
        // returning null before clicking.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, did));
        list.scrollToPosition(pos);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_host_snapshot).performClick();
        // The snapshot tap must start exactly the live activity; TestSupport.start then launches
        // the captured intent.
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull("the row opened nothing", next);
        assertEquals(RealLive00Activity.class.getName(), next.getComponent().getClassName());
        RealLive00Activity live = (RealLive00Activity) TestSupport.start(next);
        // The first decoded frame is recognised by the placeholder image iv_play_default being set
        // to GONE.
        assertTrue("no first frame", TestSupport.waitFor(
                () -> live.findViewById(R.id.iv_play_default).getVisibility() == View.GONE, 15000));
        // Reads off the toast raised while opening and drops it, so later toast checks look at
        // toasts raised after this point.
        TestSupport.lastToast();
        return live;
    }

    /**
     * A host counts as online only in state 2; a did missing from the list gives false rather than
     * a null dereference.
     */
    private static boolean online(Activity a, String did) {
        HostDevBean h = HostFragment.findHost(a, did);
        return h != null && h.online == 2;
    }

    /** Runs the main looper's clock forward, so delayed posts run. */
    private static void advance(long ms) {
        // Steps the clock 20 ms at a time so posts due inside the span run in order; advance(400)
        // makes 20 steps, a span that is not a multiple of 20 rounds up (30 gives two steps, 40
        // ms), and 0 makes none.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean toastShown(String expected) throws Exception {
        return TestSupport.waitFor(() -> expected.equals(TestSupport.lastToast()), 10000);
    }

    private static Integer setting(String did, String key) {
        return FakeDevices.get(did).getSetting(key);
    }

    /**
     * Fills the four single-digit boxes of the most recent dialog, one character each, then
     * presses OK. "123" leaves the fourth box as it was. A PIN longer than four characters runs
     * past ids and throws ArrayIndexOutOfBoundsException.
     */
    private static void typePin(String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.et_input_pwd1, R.id.et_input_pwd2, R.id.et_input_pwd3, R.id.et_input_pwd4};
        for (int i = 0; i < pin.length(); i++) {
            ((EditText) d.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
        d.findViewById(R.id.btn_ok).performClick();
    }

    // ---------------------------------------------------------------- jobs

    /** The stream starts with listening on (the screen has no listen switch); back stops both on the device. */
    @Test
    public void openLiveStreamsAndListensAndBackStopsIt() throws Exception {
        RealLive00Activity live = openLive(HUB);
        assertEquals(View.VISIBLE, live.findViewById(R.id.glCameraView).getVisibility());
        assertEquals("Camera1", text(live, R.id.tv_title1));
        // Opening the hub shows its first camera and stores its index "0" under the did plus
        // "defaultindex".
        assertEquals("0", CommUtil.getString(live, HUB + "defaultindex"));
        // Sound may start after the first frame, so it is polled; exactly one audio and one video
        // stream must be open on the device.
        assertTrue("no sound from the device", TestSupport.waitFor(() -> FakeDevices.get(HUB).audioStreams() == 1, 10000));
        assertEquals(1, FakeDevices.get(HUB).videoStreams());
        live.findViewById(R.id.iv_back).performClick();
        assertTrue(live.isFinishing());
        assertTrue("the device still streams", TestSupport.waitFor(
                () -> FakeDevices.get(HUB).videoStreams() == 0 && FakeDevices.get(HUB).audioStreams() == 0, 10000));
    }

    /** The switch stops picture and sound, then asks for the new stream, which brings listening back. */
    @Test
    public void qualitySwitchToHd() throws Exception {
        RealLive00Activity live = openLive(HUB);
        // The stream opens at 640x360; choosing HD must first close both streams, then reopen at
        // 1280x720 with sound again.
        assertEquals("640x360", FakeDevices.get(HUB).videoSize());
        live.findViewById(R.id.tv_quality).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_quality).getVisibility());
        live.findViewById(R.id.tv_quality_hd).performClick();
        assertTrue("the old stream went on", TestSupport.waitFor(
                () -> FakeDevices.get(HUB).videoStreams() == 0 && FakeDevices.get(HUB).audioStreams() == 0, 10000));
        // The new stream, the label and the hidden quality panel follow on delayed posts, which
        // 400 ms of looper time lets run.
        advance(400);
        assertEquals(live.getString(R.string.live_quality_hd), text(live, R.id.tv_quality));
        assertEquals(View.GONE, live.findViewById(R.id.ll_quality).getVisibility());
        assertTrue("no HD stream with sound", TestSupport.waitFor(() -> "1280x720".equals(FakeDevices.get(HUB).videoSize())
                && FakeDevices.get(HUB).audioStreams() == 1, 10000));
    }

    @Test
    public void talkOnSoundWaveCameraSendsVoiceUntilTappedAgain() throws Exception {
        // The microphone permission is granted before opening, so the speak tap goes straight to
        // talking without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RealLive00Activity live = openLive(TALK_CAM);
        live.findViewById(R.id.iv_speak).performClick();
        assertTrue("no voice reached the device", TestSupport.waitFor(
                () -> FakeDevices.get(TALK_CAM).talkBytes() > 0, 10000));
        // The fake device's "talking" setting goes to 1 while voice arrives and back to 0 after
        // the second tap; the button's tag "0" marks it as not talking.
        assertEquals(Integer.valueOf(1), setting(TALK_CAM, "talking"));
        live.findViewById(R.id.iv_speak).performClick();
        assertTrue(TestSupport.waitFor(() -> Integer.valueOf(0).equals(setting(TALK_CAM, "talking")), 10000));
        assertEquals("0", live.findViewById(R.id.iv_speak).getTag().toString());
    }

    @Test
    public void unlockWithRightPinOpensTheDoor() throws Exception {
        RealLive00Activity live = openLive(HUB);
        // "1234" is the PIN the fake hub accepts; its "unlocks" setting counts successful unlocks,
        // so one unlock reads 1.
        live.findViewById(R.id.iv_unlock).performClick();
        typePin("1234");
        assertTrue(toastShown(live.getString(R.string.unlock_success)));
        assertEquals(Integer.valueOf(1), setting(HUB, "unlocks"));
    }

    @Test
    public void recordingWritesMp4WhenStopped() throws Exception {
        RealLive00Activity live = openLive(HUB);
        live.findViewById(R.id.iv_recode).performClick();
        // The record button's tag turns "1" once recording runs, and the elapsed-time bar appears.
        assertTrue("recording never started", TestSupport.waitFor(
                () -> "1".equals(live.findViewById(R.id.iv_recode).getTag().toString()), 10000));
        assertEquals(View.VISIBLE, live.findViewById(R.id.ll_recode_time).getVisibility());
        // The always-false condition makes waitFor a plain 2.5 s pause, long enough for at least
        // one key frame to be recorded.
        TestSupport.waitFor(() -> false, 2500); // a key frame comes every 2 s
        // Earlier toasts are dropped so that save_success must come from stopping the recording.
        TestSupport.lastToast();
        live.findViewById(R.id.iv_recode).performClick();
        assertTrue(toastShown(live.getString(R.string.save_success)));
        // The recording must land as exactly one non-empty .mp4 under the app's external files
        // dir, in the hub's did followed by /video.
        File dir = new File(live.getExternalFilesDir(null), HUB + "/video");
        assertTrue("no MP4 file", TestSupport.waitFor(() -> {
            File[] files = dir.listFiles((d, n) -> n.endsWith(".mp4"));
            return files != null && files.length == 1 && files[0].length() > 0;
        }, 10000));
    }

    @Test
    public void cameraListRefreshSwitchAndDefault() throws Exception {
        // The talking camera is trimmed to one camera before opening, so the list starts with a
        // single row; a camera added afterwards shows up only after the refresh button.
        FakeDevices.get(TALK_CAM).keepCameras(1);
        RealLive00Activity live = openLive(TALK_CAM);
        ListView list = live.findViewById(R.id.ls_real_live);
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 1, 5000));
        FakeDevices.get(TALK_CAM).addCamera("Camera2");
        live.findViewById(R.id.ibtn_refresh_network).performClick();
        assertTrue("the list was not refreshed", TestSupport.waitFor(() -> list.getChildCount() == 2, 10000));
        assertEquals("Camera2", ((TextView) list.getChildAt(1).findViewById(R.id.tv_cam_name)).getText().toString());
        list.getChildAt(1).performClick();
        // Switching cameras updates the title on a delayed post, which 300 ms of looper time lets
        // run.
        advance(300);
        assertEquals("Camera2", text(live, R.id.tv_title1));
        list.getChildAt(1).findViewById(R.id.tv_cam_default).performClick();
        // Marking row 1 as default stores "1" under the did plus "defaultindex".
        assertEquals("1", CommUtil.getString(live, TALK_CAM + "defaultindex"));
    }

    @Test
    public void multiViewGridMovesDoorbellsWithTheLayout() throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        // This account has two doorbells; the grid is built directly once both are online.
        assertTrue("device list never loaded", TestSupport.waitFor(() -> HostFragment.getDoorbells().size() == 2, 15000));
        List<HostDevBean> bells = HostFragment.getDoorbells();
        assertTrue(TestSupport.waitFor(() -> online(main, bells.get(0).did) && online(main, bells.get(1).did), 30000));
        MultiViewActivity grid = Robolectric.buildActivity(MultiViewActivity.class).setup().get();
        // In the four-view layout, slot 2 is tagged with the second doorbell's did and its
        // placeholder image is hidden, while the unused slot 3 reads the "none" string.
        assertEquals(bells.get(1).did, grid.findViewById(R.id.gl_2).getTag());
        assertEquals(View.GONE, grid.findViewById(R.id.iv_2).getVisibility());
        assertEquals(grid.getString(R.string.none), text(grid, R.id.tv_3));
        // One-view hides slot 2 and clears its tag, keeping only the first doorbell in slot 1;
        // four-view brings the second back with an empty name label.
        grid.findViewById(R.id.ibtn_one_view).performClick();
        assertEquals(View.GONE, grid.findViewById(R.id.rl_2).getVisibility());
        assertNull(grid.findViewById(R.id.gl_2).getTag());
        assertEquals(bells.get(0).did, grid.findViewById(R.id.gl_1).getTag());
        grid.findViewById(R.id.ibtn_four_view).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rl_2).getVisibility());
        assertEquals(bells.get(1).did, grid.findViewById(R.id.gl_2).getTag());
        assertEquals("", text(grid, R.id.tv_2));
    }

    @Test
    public void multiViewGridTakesSixteenOfSeventeenDoorbells() throws Exception {
        // An account with seventeen doorbells; the test waits up to 60 s for the 16th and 17th to
        // come online.
        MainActivity main = TestSupport.loginToMain("a17@mail.example", PASSWORD);
        assertTrue("device list never loaded", TestSupport.waitFor(() -> HostFragment.getDoorbells().size() == 17, 15000));
        List<HostDevBean> bells = HostFragment.getDoorbells();
        assertTrue(TestSupport.waitFor(() -> online(main, bells.get(15).did) && online(main, bells.get(16).did), 60000));
        // pause().resume() runs the resume path once more after setup; the 16th slot must then
        // hold the doorbell at index 15, and no slot exists for index 16.
        MultiViewActivity grid = Robolectric.buildActivity(MultiViewActivity.class).setup().pause().resume().get();
        assertEquals(bells.get(15).did, grid.findViewById(R.id.gl_16).getTag());
        assertEquals(View.GONE, grid.findViewById(R.id.iv_16).getVisibility());
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void snapshotWithoutPictureSaysSoAndFreesTheButton() throws Exception {
        RealLive00Activity live = openLive(HUB);
        // With no picture to save, the snapshot tap raises live_snapshoot_no and sets the button's
        // tag back to "0" so it can be tapped again.
        live.findViewById(R.id.iv_snapshot).performClick();
        assertTrue(toastShown(live.getString(R.string.live_snapshoot_no)));
        assertEquals("0", live.findViewById(R.id.iv_snapshot).getTag().toString());
    }

    @Test
    public void whileRecordingQualityAndBackAreRefused() throws Exception {
        RealLive00Activity live = openLive(HUB);
        live.findViewById(R.id.iv_recode).performClick();
        assertTrue(TestSupport.waitFor(() -> "1".equals(live.findViewById(R.id.iv_recode).getTag().toString()), 10000));
        TestSupport.lastToast();
        // While recording, choosing HD is refused with a toast and, after the delayed posts, the
        // label still reads QVGA.
        live.findViewById(R.id.tv_quality).performClick();
        live.findViewById(R.id.tv_quality_hd).performClick();
        assertTrue(toastShown(live.getString(R.string.recode_stop_recording)));
        advance(400);
        assertEquals(live.getString(R.string.live_quality_qvga), text(live, R.id.tv_quality));
        // The back key is sent straight to onKeyDown; during recording it raises is_recording and
        // the activity keeps running.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(toastShown(live.getString(R.string.is_recording)));
        assertFalse(live.isFinishing());
    }

    @Test
    public void unlockRefusesShortPinAndReportsWrongPin() throws Exception {
        RealLive00Activity live = openLive(HUB);
        live.findViewById(R.id.iv_unlock).performClick();
        // A three-digit PIN is refused locally with live_unlock_error; "9999" reaches the hub and
        // is rejected, so "unlocks" is never set and reads null.
        typePin("123");
        assertTrue(toastShown(live.getString(R.string.live_unlock_error)));
        typePin("9999");
        assertTrue(toastShown(live.getString(R.string.unlock_failed)));
        assertNull(setting(HUB, "unlocks"));
    }

    @Test
    public void talkWithoutMicrophoneAccessSaysSo() throws Exception {
        RealLive00Activity live = openLive(TALK_CAM);
        live.findViewById(R.id.iv_speak).performClick();
        // Without a grant, the speak tap asks for RECORD_AUDIO; Robolectric does not answer such
        // requests, so the denial is delivered by hand with request code 200.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(live).getLastRequestedPermission().requestedPermissions[0]);
        live.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(toastShown(live.getString(R.string.live_not_access_mic)));
        // A denied microphone means no voice bytes ever reach the device.
        assertEquals(0L, FakeDevices.get(TALK_CAM).talkBytes());
    }

    @Test
    public void deviceGoingOfflineStopsTheControls() throws Exception {
        RealLive00Activity live = openLive(HUB);
        // Taking the hub offline must raise connstus_disconnect on the open screen.
        FakeDevices.get(HUB).setOnline(false);
        assertTrue(toastShown(live.getString(R.string.connstus_disconnect)));
        // The latest dialog is kept so the test can prove the unlock tap opened no new PIN dialog;
        // the toast may read disconnected or connecting, depending on whether a reconnect attempt
        // has already begun.
        Dialog before = ShadowDialog.getLatestDialog();
        live.findViewById(R.id.iv_unlock).performClick();
        String state = TestSupport.lastToast();
        assertTrue(state, live.getString(R.string.connstus_disconnect).equals(state)
                || live.getString(R.string.connstus_connecting).equals(state));
        assertEquals("no PIN dialog", before, ShadowDialog.getLatestDialog());
    }
}
