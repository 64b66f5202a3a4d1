/*
 * Drives the recordings screen, its local and remote players, its day picker and the SD card
 * screen through Robolectric, against simulated devices kept by FakeDevices. Each test logs in
 * through TestSupport, waits until the host's online flag reaches 2 and, in most tests, until the
 * device has reported two cameras, then builds the screen with the host's did as the "_did" extra.
 * Helpers read the list, the shown day and calendar cells straight from adapters and poll with
 * TestSupport.waitFor, because device replies arrive asynchronously. Static state in
 * RecodeDateActivity, RecodeListFragment and HostFragment outlives a test, so setUp resets
 * TestSupport and tearDown destroys the screen and shuts the connections down.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrelor.ipcam.lib.stream.CameraCommand;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.renmenix.easyringv3.activity.TFCardSettingActivity;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.notify.RecodeListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stub.device.FakeDevices;

/**
 * The device's SD recordings by date (list, day change, calendar, download and play), the
 * recording settings, and the SD card size and format.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
    /**
     * Passed to TestSupport.loginToMain by every test through loginUntilOnline.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    /**
     * CAMERA_00 serves only the SD format test and HUB_A1 the recording tests; both are looked up
     * in FakeDevices and HostFragment by these exact strings.
     */
    private static final String CAMERA_00 = "DEVA000000000001A";
    private static final String HUB_A1 = "PPCS-000001-AAAAA";

    /**
     * Set by loginUntilOnline and read by openScreen and openSdCard, so a test must log in before
     * opening any screen.
     */
    private MainActivity main;
    /**
     * The last recordings screen opened, kept so tests can pause, resume or recreate it and
     * tearDown can destroy it; openScreen overwrites it, so only the newest screen is destroyed.
     */
    private ActivityController<RecodeDateActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Leaves the recordings screen (its list is static) and closes the device connections as the
     * app's exit does, so the next test starts afresh.
     */
    @After
    public void tearDown() {
        // Stays null when a test never opens a recordings screen, as in the reconnect-and-format
        // test.
        if (screen != null) screen.destroy();
        // Both calls act on HostFragment statics, which survive the activities and would otherwise
        // carry a live connection into the next test.
        HostFragment.releaseP2p();
        HostFragment.stopP2p();
    }

    /** Logs in and waits on the device tab until the host is connected. */
    private void loginUntilOnline(String did) throws Exception {
        main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        // A state of 2 counts as connected: tests later wait for 0 after setOnline(false) and for
        // 2 again after a reconnect. findHost can return null until the host list has loaded,
        // hence the null check. Polls for up to 30 s.
        assertTrue("host never connected", TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(main, did);
            return h != null && h.online == 2;
        }, 30000));
    }

    /** The device reports its two cameras by itself once the host is connected. */
    private void deviceReportsCameras(String did) throws Exception {
        // No null check is needed because loginUntilOnline has already found this host; the count
        // of 2 is the two cameras the device reports.
        assertTrue("camera list never arrived",
                TestSupport.waitFor(() -> HostFragment.findHost(main, did).getCamList().size() == 2, 10000));
    }

    /**
     * Nothing in the app starts the recordings screen: it is opened as a host screen would, with
     * the host's did, once the host is connected and its cameras are known.
     */
    private RecodeDateActivity openRecordings(String did) throws Exception {
        // The screen is built only after both waits, since its title shows the first camera's name
        // as soon as it is set up.
        loginUntilOnline(did);
        deviceReportsCameras(did);
        return openScreen(did);
    }

    private RecodeDateActivity openScreen(String did) {
        // setup() runs the activity through create, start and resume; "_did" is the same key
        // SelectDayActivity later receives.
        screen = Robolectric.buildActivity(RecodeDateActivity.class,
                new Intent(main, RecodeDateActivity.class).putExtra("_did", did)).setup();
        return screen.get();
    }

    private static ListView recordings(Activity a) {
        // The day's recordings list; its adapter count is the number of recordings shown.
        return a.findViewById(R.id.lv_recode);
    }

    private static View row(Activity a, int i) {
        ListView list = recordings(a);
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so the
        // row exists even before layout; i must be below the adapter's count.
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * The shown day, in the same yyyy-MM-dd form that day() produces.
     */
    private static String shownDay(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_this_day)).getText().toString();
    }

    private static boolean dayListed(Activity a, String day, int rows) throws Exception {
        // Day and row count are checked together, so a list still holding another day's rows
        // cannot pass while the day label has already changed. Polls for up to 15 s.
        return TestSupport.waitFor(() -> day.equals(shownDay(a)) && recordings(a).getAdapter().getCount() == rows, 15000);
    }

    /** Waits for the first list (the last day with recordings) and returns the day shown. */
    private static String firstListedDay(Activity a) throws Exception {
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.DAY_OF_MONTH) == 1 && now.get(Calendar.HOUR_OF_DAY) < 8) {
            // The screen looks in this month only, which has no recording before 08:00 on the 1st.
            a.findViewById(R.id.tv_last_day).performClick();
        }
        // Only a non-empty list is required, since which day comes first depends on the clock.
        assertTrue("no recordings listed", TestSupport.waitFor(() -> recordings(a).getAdapter().getCount() > 0, 15000));
        return shownDay(a);
    }

    /**
     * Calendar.add rolls across month and year ends, so day(-1) on the 1st of a month gives the
     * last day of the month before; day(0) is today.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    private static File videoDir(Activity a, String did) {
        // The app's external files folder plus "<did>/video"; download tests count the files here.
        return new File(a.getExternalFilesDir(null), did + "/video");
    }

    /** Steps back from the first listed day to the one before, which lists three recordings; returns it. */
    private static String listTheDayBefore(Activity a) throws Exception {
        // If the first list is today, the day before is yesterday (offset -1); otherwise the first
        // list was yesterday and the day before is offset -2.
        String before = day(firstListedDay(a).equals(day(0)) ? -1 : -2);
        a.findViewById(R.id.tv_last_day).performClick();
        assertTrue(dayListed(a, before, 3));
        return before;
    }

    @Test
    public void recordingsListTheLastDayWithRecordingsAndStepByDay() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        // A fresh screen titles itself with the first camera.
        assertEquals("Camera1", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        String first = firstListedDay(a);
        // The first listed day is today or yesterday, depending on the time of day.
        assertTrue(first.equals(day(0)) || first.equals(day(-1)));

        // Same offset rule as listTheDayBefore.
        String before = day(first.equals(day(0)) ? -1 : -2);
        a.findViewById(R.id.tv_last_day).performClick();
        assertTrue("the day before lists its three recordings", dayListed(a, before, 3));
        // The first recording of that day carries the alarm type label.
        assertEquals(a.getString(R.string.recode_alarm), ((TextView) row(a, 0).findViewById(R.id.tv_type)).getText().toString());

        // Steps forward one day per click until today is shown: from offset -2 the next is -1,
        // otherwise it is today, so each pass moves one day closer and the loop ends.
        while (!day(0).equals(shownDay(a))) {
            String next = day(shownDay(a).equals(day(-2)) ? -1 : 0);
            a.findViewById(R.id.tv_next_day).performClick();
            assertTrue(TestSupport.waitFor(() -> next.equals(shownDay(a)), 15000));
        }
        // Clearing toasts first keeps an earlier toast from satisfying the check below.
        TestSupport.clearToasts();
        a.findViewById(R.id.tv_next_day).performClick();
        // At today the next-day button refuses with a toast and leaves the day unchanged.
        assertTrue(TestSupport.toastShownSinceClear(a.getString(R.string.recode_list_serch_befor)));
        assertEquals(day(0), shownDay(a));

        a.findViewById(R.id.tv_title).performClick();
        // The camera picker opens as a popup window, which Robolectric keeps as the latest popup;
        // its lv_popwin_list holds one entry per camera, and position 1 is the second.
        ListView cameras = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popwin_list);
        tap(cameras, 1);
        assertEquals("Camera2", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        // After the switch, the other camera's list opens on the same first day as Camera1.
        assertTrue("the other camera's last day is not listed", TestSupport.waitFor(
                () -> first.equals(shownDay(a)) && recordings(a).getAdapter().getCount() > 0, 15000));
    }

    @Test
    public void downloadSavesTheRecordingAndPlaysItLocally() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        String before = listTheDayBefore(a);

        // recode_statue on a row not yet downloaded starts its download.
        row(a, 0).findViewById(R.id.recode_statue).performClick();
        // Back during a download raises a confirm dialog instead of closing the screen; tv_left
        // declines, so the screen stays open.
        TestSupport.pressBack(a);
        assertEquals("Back asks first during a download", a.getString(R.string.recode_downloading),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertFalse(a.isFinishing());

        // Expects exactly one file of 1024 * 1024 = 1,048,576 bytes with isDownloading cleared;
        // the length check and the flag together show the download has finished, not merely
        // started.
        assertTrue("the recording never arrived", TestSupport.waitFor(() -> {
            File[] files = videoDir(a, HUB_A1).listFiles();
            return files != null && files.length == 1 && files[0].length() == 1024 * 1024
                    && !RecodeDateActivity.isDownloading;
        }, 30000));
        File file = videoDir(a, HUB_A1).listFiles()[0];
        // The name must match the fixed prefix, exactly ten digits, then "000.mp4".
        assertTrue(file.getName(), file.getName().matches("Camera10_\\d{10}000\\.mp4"));

        // Once the file is saved, the same button opens the local player, VideoPalyActivity,
        // instead of downloading again.
        row(a, 0).findViewById(R.id.recode_statue).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(VideoPalyActivity.class.getName(), next.getComponent().getClassName());
        VideoPalyActivity v = (VideoPalyActivity) TestSupport.start(next);
        ShadowVideoView video = shadowOf((VideoView) v.findViewById(R.id.video_view));
        // The player is pointed at the saved file's path and starts at once.
        assertEquals(file.getPath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        TextView pause = v.findViewById(R.id.tv_play_pause);
        // Each tap toggles the video between paused and playing, and flips the button label to
        // match.
        pause.performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        assertEquals(v.getString(R.string.play), pause.getText().toString());
        pause.performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(v.getString(R.string.pause), pause.getText().toString());
    }

    /** Downloads row i of the listed day and waits until the folder holds n recordings. */
    private static void download(RecodeDateActivity a, int i, int n) throws Exception {
        // n is the total number of files expected afterwards, not the number added: the second
        // call passes 2.
        row(a, i).findViewById(R.id.recode_statue).performClick();
        assertTrue("the recording never arrived", TestSupport.waitFor(() -> {
            File[] files = videoDir(a, HUB_A1).listFiles();
            return files != null && files.length == n && !RecodeDateActivity.isDownloading;
        }, 30000));
    }

    @Test
    public void downloadTheDeviceRefusesFreesTheListForTheNext() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        // The first list must be on screen before the card changes, so that row 0 exists.
        firstListedDay(a);
        try {
            // the card is formatted from another phone while the list is shown
            DeviceConnectionManager.getInstance().sendCommand(new CameraCommand(HUB_A1, 0, 896, new byte[4]));
            // Waits until the simulated card reports 29802 free MB, the same total the SD screen
            // shows after a format.
            assertTrue(TestSupport.waitFor(() -> FakeDevices.get(HUB_A1).getSetting("sdFreeMb") == 29802, 10000));
            TestSupport.clearToasts();
            row(a, 0).findViewById(R.id.recode_statue).performClick();
            // The refused download ends in the failure toast, clears isDownloading and resets
            // RecodeListFragment.selectedIndex to -1, leaving another row free to be picked.
            assertTrue(TestSupport.waitForToastSinceClear(a.getString(R.string.downloading_failed), 10000));
            assertFalse(RecodeDateActivity.isDownloading);
            assertEquals(-1, RecodeListFragment.selectedIndex);
        } finally {
            // Device state outlives the test, so the card is restored in finally even when an
            // assertion fails.
            TestSupport.resetDevices();
        }
    }

    @Test
    public void deletedDownloadLeavesTheOtherPlayingItsOwnFileOnTheNextList() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        String before = listTheDayBefore(a);
        download(a, 0, 1);
        File first = videoDir(a, HUB_A1).listFiles()[0];
        download(a, 1, 2);
        // The second download is whichever file in the folder is not the first.
        File second = null;
        for (File f : videoDir(a, HUB_A1).listFiles()) {
            if (!f.equals(first)) second = f;
        }

        // Deleting row 0 asks for confirmation; tv_right confirms, and the saved file is removed
        // from disk.
        row(a, 0).findViewById(R.id.recode_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(first.exists());
        TestSupport.clearToasts();
        // Stepping to the next day and back reloads the list, which is the case this test covers.
        a.findViewById(R.id.tv_next_day).performClick();
        // the next day's list has come in full before the step back clears it
        assertTrue(TestSupport.waitForToastSinceClear(a.getString(R.string.recode_list_get_success), 15000));
        a.findViewById(R.id.tv_last_day).performClick();
        // The day before is listed again with its three rows.
        assertTrue(dayListed(a, before, 3));

        // Row 1 must still open its own file after the other download was deleted and the list
        // reloaded.
        row(a, 1).findViewById(R.id.recode_statue).performClick();
        VideoPalyActivity v = (VideoPalyActivity) TestSupport.start(TestSupport.nextStarted(5000));
        assertEquals(second.getPath(), shadowOf((VideoView) v.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void doorbellRecordingOfAHostNamedWithAnUnderscoreLeavesTheListOpening() throws Exception {
        loginUntilOnline(HUB_A1);
        deviceReportsCameras(HUB_A1);
        // a call recorded on the doorbell screen is saved as "<host name>_<epoch millis>.mp4"
        new File(CommUtil.getVideoPath(main, HUB_A1), "Front_Door_" + System.currentTimeMillis() + ".mp4").createNewFile();
        firstListedDay(openScreen(HUB_A1));
    }

    @Test
    public void downloadWhileTheHostIsLostOffersAReconnectAndStartsNothing() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        firstListedDay(a);
        HostDevBean host = HostFragment.findHost(main, HUB_A1);
        // Taking the device offline makes the app drop the host's state to 0 while the screen is
        // open.
        FakeDevices.get(HUB_A1).setOnline(false);
        try {
            assertTrue("the screen never noticed the loss", TestSupport.waitFor(() -> host.online == 0, 15000));
            // With the host lost, the download button shows the check-host dialog instead of
            // downloading; tv_left declines it.
            row(a, 0).findViewById(R.id.recode_statue).performClick();
            assertEquals(a.getString(R.string.check_host_state_tip),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
            assertFalse(RecodeDateActivity.isDownloading);
            // Since nothing was downloading, Back closes the screen at once.
            TestSupport.pressBack(a);
            assertTrue("Back asked about a download that never started", a.isFinishing());
        } finally {
            // Restored in finally, since device state outlives the test.
            FakeDevices.get(HUB_A1).setOnline(true);
        }
    }

    @Test
    public void recordingRowPlaysFromTheDeviceWithoutEventStepping() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        firstListedDay(a);
        // Tapping the row body, not its status button, opens PlayRecordActivity, which plays the
        // recording from the device.
        row(a, 0).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(PlayRecordActivity.class.getName(), next.getComponent().getClassName());
        PlayRecordActivity p = (PlayRecordActivity) TestSupport.start(next);
        TextView total = p.findViewById(R.id.tv_all_time);
        // The total time reaching "00:30" shows that the recording has started.
        assertTrue("the recording never started", TestSupport.waitFor(() -> "00:30".equals(total.getText().toString()), 15000));
        String time = ((TextView) p.findViewById(R.id.tv_recode_time_val)).getText().toString();
        // The recording time must begin with the shown day's year, the first four characters of
        // yyyy-MM-dd.
        assertTrue("the player got no recording time: " + time, time.startsWith(shownDay(a).substring(0, 4)));
        TestSupport.clearToasts();
        // Next and previous do nothing in this player: no toast is shown and the recording time
        // stays the same.
        p.findViewById(R.id.tv_play_next).performClick();
        p.findViewById(R.id.tv_play_pre).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(time, ((TextView) p.findViewById(R.id.tv_recode_time_val)).getText().toString());
    }

    @Test
    public void calendarPicksADayWithRecordings() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        firstListedDay(a);
        // Tapping the shown day opens the day picker with the same did.
        a.findViewById(R.id.tv_this_day).performClick();
        Intent pick = TestSupport.nextStarted(5000);
        assertEquals(SelectDayActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(HUB_A1, pick.getStringExtra("_did"));
        // The recordings screen is paused while the picker covers it and resumed after the result
        // is delivered.
        screen.pause();
        SelectDayActivity s = (SelectDayActivity) TestSupport.start(pick);
        GridView calendar = (GridView) ((ViewGroup) s.findViewById(R.id.ll)).getChildAt(0);

        String yesterday = day(-1);
        // Calendar cells read "yyyy-MM,d,flag" with the day unpadded, so for yesterday on the 5th
        // of its month the prefix is the month, then ",5,"; flag 1 marks days with recordings.
        String cell = yesterday.substring(0, 7) + "," + Integer.parseInt(yesterday.substring(8)) + ",";
        // The picker opens on the current month. If yesterday is in this month, the test goes
        // back, waits until the month before has loaded (the "." in the pattern matches any flag),
        // then returns; otherwise yesterday lies in the month before, where this click lands.
        s.findViewById(R.id.ibtn_preview_month).performClick();
        if (yesterday.startsWith(day(0).substring(0, 7))) {
            assertTrue("the month before never came", TestSupport.waitFor(() -> cellIndex(calendar, monthBefore() + ",1,.") >= 0, 15000));
            s.findViewById(R.id.ibtn_next_month).performClick();
        }
        assertTrue("the month's flags never came", TestSupport.waitFor(() -> cellIndex(calendar, cell + "1") >= 0, 15000));

        // The first cell flagged 0, a day without recordings; tapping it only shows a toast and
        // leaves the picker open.
        int empty = cellIndex(calendar, ".*,0");
        TestSupport.clearToasts();
        tap(calendar, empty);
        assertTrue(TestSupport.toastShownSinceClear(s.getString(R.string.recode_no_recode_files)));
        assertFalse(s.isFinishing());

        // Tapping yesterday closes the picker with RESULT_OK and the day in the "date" extra.
        tap(calendar, cellIndex(calendar, cell + "1"));
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertEquals(yesterday, shadowOf(s).getResultIntent().getStringExtra("date"));
        // The picker was started on its own, outside this screen, so its result is handed to the
        // recordings screen by hand with receiveResult.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(s).getResultIntent());
        screen.resume();
        assertTrue("the picked day is listed", dayListed(a, yesterday, 3));
    }

    /**
     * Like day(), but the month before in yyyy-MM form, matching the month part of calendar cells.
     */
    private static String monthBefore() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(c.getTime());
    }

    /** Index of the first calendar cell whose text ("yyyy-MM,d,flag") matches the pattern. */
    private static int cellIndex(GridView calendar, String regex) {
        for (int i = 0; i < calendar.getAdapter().getCount(); i++) {
            // Matches the adapter item's string form against the whole pattern; -1 means no cell
            // matched.
            if (String.valueOf(calendar.getAdapter().getItem(i)).matches(regex)) return i;
        }
        return -1;
    }

    private static void tap(AdapterView<?> view, int position) {
        // Passes a freshly built view and uses the position as the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void recordingSettingsAreSavedAndReadBack() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        firstListedDay(a);
        // btn_tab2 switches to the settings tab, which loads the settings from the device.
        a.findViewById(R.id.btn_tab2).performClick();
        // Ready once the time grid has its 48 cells and the loading dialog has closed.
        assertTrue("settings never came", TestSupport.waitFor(() -> a.findViewById(R.id.gv_time) != null
                && ((GridView) a.findViewById(R.id.gv_time)).getAdapter().getCount() == 48
                && !ShadowDialog.getLatestDialog().isShowing(), 15000));
        // Picks plan mode, SD quality and the 24 option, then saves through the menu's OK item.
        a.findViewById(R.id.tv_recode_mode).performClick();
        a.findViewById(R.id.tv_recode_mode_plan).performClick();
        a.findViewById(R.id.tv_recode_quality).performClick();
        a.findViewById(R.id.tv_recode_quality_sd).performClick();
        a.findViewById(R.id.tv_recode_date).performClick();
        a.findViewById(R.id.tv_24).performClick();
        TestSupport.clearToasts();
        shadowOf(a).clickMenuItem(R.id.action_ok);
        assertTrue(TestSupport.waitForToastSinceClear(a.getString(R.string.host_setting_success), 15000));
        // The simulated device now stores recMode0 as 2 and recQuality0 as 0.
        assertEquals(Integer.valueOf(2), FakeDevices.get(HUB_A1).getSetting("recMode0"));
        assertEquals(Integer.valueOf(0), FakeDevices.get(HUB_A1).getSetting("recQuality0"));

        screen.pause().resume();
        GridView grid = a.findViewById(R.id.gv_time);
        // Week position 1, Tuesday as the message below says, has no slot set in cell 0.
        tap(a.findViewById(R.id.ls_week), 1);
        assertEquals("Tuesday has no slots", 0, slot(grid, 0));

        // The screen is torn down and opened again, so the settings must be read back from the
        // device.
        screen.pause().stop().destroy();
        RecodeDateActivity b = openScreen(HUB_A1);
        firstListedDay(b);
        b.findViewById(R.id.btn_tab2).performClick();
        // Cells 0 and 47, the first and last of the 48, show 1, and the date row is visible.
        assertTrue("the saved plan is not shown again", TestSupport.waitFor(() -> b.findViewById(R.id.gv_time) != null
                && slot(b.findViewById(R.id.gv_time), 0) == 1 && slot(b.findViewById(R.id.gv_time), 47) == 1
                && b.findViewById(R.id.rl_recode_date).getVisibility() == View.VISIBLE, 15000));
    }

    /** Turned while on the recordings tab, the screen is built again. */
    @Test
    public void recordingsTabSurvivesARotation() throws Exception {
        firstListedDay(openRecordings(HUB_A1));
        // recreate stands in for a configuration change such as a rotation.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    /** Turned while on the settings tab, the screen is built again. */
    @Test
    public void settingsTabSurvivesARotation() throws Exception {
        RecodeDateActivity a = openRecordings(HUB_A1);
        firstListedDay(a);
        a.findViewById(R.id.btn_tab2).performClick();
        assertTrue("settings never came", TestSupport.waitFor(() -> a.findViewById(R.id.gv_time) != null
                && !ShadowDialog.getLatestDialog().isShowing(), 15000));
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    private static int slot(GridView grid, int i) {
        // Each cell stores its value as an Integer tag on tv_time.
        return (Integer) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_time).getTag();
    }

    /** From the device tab: the host's settings, then its SD card screen, showing the card size. */
    private ActivityController<TFCardSettingActivity> openSdCard(String did) throws Exception {
        // Tab 0 is the device tab; TestSupport waits for its rv_host list.
        TestSupport.openTab(main, 0, R.id.rv_host);
        RecyclerView hosts = main.findViewById(R.id.rv_host);
        // The host's position in the static hostDevices list; scrolling there lets a view holder
        // be bound.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, did));
        hosts.scrollToPosition(pos);
        // findViewHolderForAdapterPosition returns null until that row is laid out.
        assertTrue(TestSupport.waitFor(() -> hosts.findViewHolderForAdapterPosition(pos) != null, 5000));
        hosts.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ibtn_host_setting).performClick();
        Intent settings = TestSupport.nextStarted(5000);
        assertEquals(HostSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The host settings screen's tv_host_geshihua item opens the SD card screen.
        TestSupport.start(settings).findViewById(R.id.tv_host_geshihua).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(TFCardSettingActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TFCardSettingActivity> tf = Robolectric.buildActivity(TFCardSettingActivity.class, next).setup();
        TextView size = tf.get().findViewById(R.id.tv_tf_size);
        // "20480/29802MB" is the card as the simulated device reports it before any format.
        assertTrue("no card size", TestSupport.waitFor(() -> "20480/29802MB".equals(size.getText().toString()), 15000));
        return tf;
    }

    @Test
    public void sdCardShowsItsSizeAndFormatClearsTheRecordings() throws Exception {
        loginUntilOnline(CAMERA_00);
        deviceReportsCameras(CAMERA_00);
        ActivityController<TFCardSettingActivity> tf = openSdCard(CAMERA_00);
        TextView size = tf.get().findViewById(R.id.tv_tf_size);
        // rl_2 asks for a format; tv_right in the dialog confirms it.
        tf.get().findViewById(R.id.rl_2).performClick();
        TestSupport.clearToasts();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitForToastSinceClear(tf.get().getString(R.string.host_setting_formateing_success), 15000));
        // Pausing and resuming rereads the card, which now reports all 29802 MB free.
        tf.pause().resume();
        assertTrue("the card is not empty", TestSupport.waitFor(() -> "29802/29802MB".equals(size.getText().toString()), 15000));
        tf.pause();

        TestSupport.clearToasts();
        RecodeDateActivity r = openScreen(CAMERA_00);
        // A new recordings screen finds nothing on the formatted card, shows the no-recordings
        // toast and lists no rows.
        assertTrue("recordings left after the format", TestSupport.waitForToastSinceClear(r.getString(R.string.recode_no_recodes), 15000));
        assertEquals(0, recordings(r).getAdapter().getCount());
    }

    @Test
    public void sdCardScreenReconnectsALostHostAndFormatsThen() throws Exception {
        // This host is used only here; its cameras are not waited for.
        String did = "PPCS-000003-CCCCC";
        loginUntilOnline(did);
        ActivityController<TFCardSettingActivity> tf = openSdCard(did);
        HostDevBean host = HostFragment.findHost(main, did);
        FakeDevices.get(did).setOnline(false);
        assertTrue("the screen never noticed the loss", TestSupport.waitFor(() -> host.online == 0, 15000));

        tf.get().findViewById(R.id.rl_2).performClick();
        // Confirming a format while the host is lost shows the check-host dialog instead of
        // formatting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertEquals(tf.get().getString(R.string.check_host_state_tip),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        // The device is put back online before the dialog's reconnect, so the reconnect can
        // succeed.
        FakeDevices.get(did).setOnline(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue("no reconnect", TestSupport.waitFor(() -> host.online == 2, 30000));

        // Once connected again, the same format confirmation succeeds.
        tf.get().findViewById(R.id.rl_2).performClick();
        TestSupport.clearToasts();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitForToastSinceClear(tf.get().getString(R.string.host_setting_formateing_success), 15000));
    }
}
