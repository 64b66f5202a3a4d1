/*
 * Robolectric tests that log in through TestSupport and wait until a host's online field reaches
 * 2. They then open EventList00Activity from that host's row on tab 1 and drive its event list,
 * range popup, date-span dialog, per-row download and delete buttons, and PlayRecordActivity. Each
 * test starts from TestSupport.reset and an emptied static event list, and tearDown closes
 * HostFragment's connections so no device session carries into the next test. The push tests
 * create the FCM service directly, hand it a message, and start the screen from the intent saved
 * in the posted notification.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.gcm.MyFirebaseMessagingService;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/** A host's event list, its range menu, and downloading, deleting and playing an event. */
@RunWith(RobolectricTestRunner.class)
public class EventListTest {
    /**
     * Every login in this file uses this account and password; the two dids below pick which
     * host's events a test opens.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String CAMERA_00 = "DEVA000000000001A";
    private static final String HUB_A1 = "PPCS-000001-AAAAA";
    /**
     * One hour in milliseconds, declared long so products such as 400 * 24 * HOUR are computed in
     * long arithmetic (34,560,000,000 ms) rather than overflowing int.
     */
    private static final long HOUR = 3600_000L;

    /** Also empties the event list the screen keeps in a static, as a new process would. */
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The static list outlives activities within the JVM, so without clearing it, rows from an
        // earlier test would inflate the counts asserted below.
        EventList00Activity.events.clear();
    }

    /** Closes the device connections as the app's exit does, so the next test connects afresh. */
    @After
    public void tearDown() {
        HostFragment.releaseP2p();
        HostFragment.stopP2p();
    }

    /** Logs in, opens the event tab, waits until the host is connected and taps its row. */
    private EventList00Activity openEvents(String did) throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        // Polls for up to 30000 ms; the host must both appear in HostFragment and report online ==
        // 2 before its row is worth tapping.
        assertTrue("host never connected", TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(main, did);
            return h != null && h.online == 2;
        }, 30000));
        // Switches to tab index 1 and waits for its rv_photos list to exist.
        TestSupport.openTab(main, 1, R.id.rv_photos);
        RecyclerView list = main.findViewById(R.id.rv_photos);
        // The position comes from HostFragment.hostDevices, so the adapter is expected to show
        // hosts in that list's order; the wait above guarantees findHost is non-null and indexOf
        // is not -1.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, did));
        // Scrolling first makes the RecyclerView bind a holder for pos, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(pos);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.rl_index_content).performClick();
        // Robolectric records started intents without launching them, so the intent is checked and
        // then started explicitly through TestSupport.start.
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull("the row opened nothing", next);
        assertEquals(EventList00Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(did, next.getStringExtra("_did"));
        EventList00Activity a = (EventList00Activity) TestSupport.start(next);
        // The default range is the last day, for which the device returns exactly four events.
        assertTrue("the last day's events never came", rows(a, 4));
        return a;
    }

    private static ListView events(EventList00Activity a) {
        return a.findViewById(R.id.ls_event);
    }

    /**
     * Builds a fresh row view from the adapter with no convert view, so any position can be read
     * whether or not it is on screen, and clicks reach the listeners the adapter binds in getView.
     */
    private static View row(EventList00Activity a, int i) {
        ListView list = events(a);
        return list.getAdapter().getView(i, null, list);
    }

    private static String type(EventList00Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.tv_type)).getText().toString();
    }

    private static boolean rows(EventList00Activity a, int n) throws Exception {
        // Waits up to 15000 ms for an exact count, so a list that passes n on its way to a larger
        // count still matches only while it holds n.
        return TestSupport.waitFor(() -> events(a).getAdapter().getCount() == n, 15000);
    }

    /** Opens the range menu and taps the row whose tag is the given day count. */
    private static void pickRange(EventList00Activity a, int days) {
        // The action_text menu item opens a popup window, and its list is found through the
        // application's latest popup.
        shadowOf(a).clickMenuItem(R.id.action_text);
        ListView popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popwin_list);
        ListAdapter adapter = popup.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, popup);
            // Both sides are turned into strings, so an Integer tag and a String tag match alike;
            // for example, days 7 matches a tag of 7 or "7".
            if (String.valueOf(days).equals(String.valueOf(v.findViewById(R.id.tv_sensor_name).getTag()))) {
                popup.performItemClick(v, i, i);
                return;
            }
        }
        // Reached only when no row carries the requested tag.
        throw new AssertionError("no range row " + days);
    }

    /** Types a span into the date range dialog the "all" row opens and confirms it. */
    private static void pickSpan(EventList00Activity a, long startMs, long stopMs) {
        // The row tagged 1825 is the one that opens the date range dialog rather than loading a
        // fixed range.
        pickRange(a, 1825);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Minute precision in the default time zone, so both span edges are cut down to the whole
        // minute before being typed.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        ((EditText) d.findViewById(R.id.et_range_start)).setText(f.format(new Date(startMs)));
        ((EditText) d.findViewById(R.id.et_range_stop)).setText(f.format(new Date(stopMs)));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static File videoDir(EventList00Activity a, String did) {
        // Downloads are kept per device under the app's external files directory, in a video
        // folder named after the did.
        return new File(a.getExternalFilesDir(null), did + "/video");
    }

    /** Waits until the one event file is complete (its pref names it) and returns it. */
    private static File downloadedFile(EventList00Activity a, String did) throws Exception {
        // A one-element array lets the polling lambda hand the file out, since the lambda cannot
        // assign a local variable.
        File[] found = new File[1];
        assertTrue("the event file never arrived", TestSupport.waitFor(() -> {
            File[] files = videoDir(a, did).listFiles();
            // listFiles returns null while the folder does not exist, and a folder holding more
            // than one file also keeps the wait going.
            if (files == null || files.length != 1) return false;
            found[0] = files[0];
            String stem = files[0].getName().replace(".mp4", "");
            // A file named 0123456789.mp4 for HUB_A1 counts as complete only once the pref
            // HUB_A1_0123456789 holds its full path.
            return files[0].getPath().equals(CommUtil.getStringPref(a, did + "_" + stem));
        }, 30000));
        return found[0];
    }

    @Test
    public void eventListShowsLastDayNewestFirstAndFollowsTheRangeMenu() throws Exception {
        EventList00Activity a = openEvents(CAMERA_00);
        // Newest first: the last day's four events come in this fixed order of types.
        assertEquals(a.getString(R.string.event_calling), type(a, 0));
        assertEquals(a.getString(R.string.event_pir_alarm), type(a, 1));
        assertEquals(a.getString(R.string.event_message), type(a, 2));
        assertEquals(a.getString(R.string.event_unlock), type(a, 3));

        pickRange(a, 7);
        assertTrue("a week shows all nine events", rows(a, 9));
        // Widening to seven days gives nine events, and the fifth from the top is the unload
        // alarm.
        assertEquals(a.getString(R.string.event_unload_alarm), type(a, 4));

        long now = System.currentTimeMillis();
        // The span runs from 30 to 10 hours ago. It catches the events at 14, 21 and 28 hours,
        // with the 14-hour message on top and the 28-hour unload alarm last.
        pickSpan(a, now - 30 * HOUR, now - 10 * HOUR);
        assertTrue("the span shows the events 14, 21 and 28 hours ago", rows(a, 3));
        assertEquals(a.getString(R.string.event_message), type(a, 0));
        assertEquals(a.getString(R.string.event_unload_alarm), type(a, 2));
    }

    @Test
    public void spanWithoutEventsSaysNoRecordsAndAReversedSpanSendsNothing() throws Exception {
        EventList00Activity a = openEvents(CAMERA_00);
        long now = System.currentTimeMillis();
        TestSupport.clearToasts();
        // A span from 400 to 300 days ago holds no events, so the screen shows the no-records
        // toast and an empty list.
        pickSpan(a, now - 400 * 24 * HOUR, now - 300 * 24 * HOUR);
        assertTrue(TestSupport.waitForToastSinceClear(a.getString(R.string.recode_no_recode_files), 15000));
        assertEquals(0, events(a).getAdapter().getCount());

        pickRange(a, 1);
        assertTrue(rows(a, 4));
        // The start here is 10 hours ago and the stop 30, so start comes after stop. The count is
        // read at once and must still be the four rows already shown.
        pickSpan(a, now - 10 * HOUR, now - 30 * HOUR);
        assertEquals(4, events(a).getAdapter().getCount());
    }

    @Test
    public void downloadSavesTheEventFileAndBackWaitsForIt() throws Exception {
        EventList00Activity a = openEvents(HUB_A1);
        // Tapping a row's recode_state starts downloading that event.
        row(a, 0).findViewById(R.id.recode_state).performClick();
        TestSupport.clearToasts();
        TestSupport.pressBack(a);
        // Back during a download shows a toast and keeps the screen open.
        assertTrue(TestSupport.toastShownSinceClear(a.getString(R.string.recode_stop_downloading)));
        assertFalse(a.isFinishing());
        TestSupport.clearToasts();
        row(a, 1).findViewById(R.id.recode_state).performClick();
        // A second row's download is refused while the first is running.
        assertTrue("one download at a time", TestSupport.toastShownSinceClear(a.getString(R.string.recode_downloading)));
        TestSupport.clearToasts();
        row(a, 1).performClick();
        assertTrue("no playing while downloading", TestSupport.toastShownSinceClear(a.getString(R.string.recode_downloading)));
        // A zero timeout only checks that the refused tap started no player.
        assertNull(TestSupport.nextStarted(0));

        File file = downloadedFile(a, HUB_A1);
        // The completed download is 204800 bytes, and its name is ten digits plus .mp4.
        assertEquals(204800, file.length());
        assertTrue(file.getName(), file.getName().matches("\\d{10}\\.mp4"));
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.recode_delete).getVisibility());
        TestSupport.pressBack(a);
        // With the download done, back is no longer held and the screen finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void deleteRemovesTheDownloadedFile() throws Exception {
        EventList00Activity a = openEvents(HUB_A1);
        row(a, 0).findViewById(R.id.recode_state).performClick();
        File file = downloadedFile(a, HUB_A1);
        // The pref key is the did, an underscore and the file stem, as downloadedFile checks.
        String key = HUB_A1 + "_" + file.getName().replace(".mp4", "");
        row(a, 0).findViewById(R.id.recode_delete).performClick();
        // tv_right confirms the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertFalse(file.exists());
        // After the delete, the pref for this file reads back as an empty string and the file is
        // gone from disk.
        assertEquals("", CommUtil.getStringPref(a, key));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.recode_delete).getVisibility());
    }

    /** Taps an event row and waits until the player shows the record's length. */
    private static PlayRecordActivity play(EventList00Activity a, int i) throws Exception {
        row(a, i).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(PlayRecordActivity.class.getName(), next.getComponent().getClassName());
        PlayRecordActivity p = (PlayRecordActivity) TestSupport.start(next);
        TextView total = p.findViewById(R.id.tv_all_time);
        // The player is ready once the total length reads 00:30, which it waits for up to 15000
        // ms.
        assertTrue("no record info", TestSupport.waitFor(() -> "00:30".equals(total.getText().toString()), 15000));
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysTheEventFromTheDeviceToItsEnd() throws Exception {
        EventList00Activity a = openEvents(CAMERA_00);
        PlayRecordActivity p = play(a, 1);
        assertEquals("1280 x 720", text(p, R.id.tv_fbl_val));

        SeekBar bar = p.findViewById(R.id.seekbar_playback);
        bar.setProgress(28);
        // setProgress alone does not fire the seek-bar listener's stop-tracking callback, so the
        // callback is called directly to seek to 28 on the bar.
        p.onStopTrackingTouch(bar);
        p.findViewById(R.id.tv_play_pause).performClick();
        assertEquals(p.getString(R.string.play), text(p, R.id.tv_play_pause));
        TestSupport.clearToasts();
        // Four seconds with no finished toast while paused shows that pausing holds playback after
        // the seek.
        assertFalse("a paused record ran to its end", TestSupport.waitForToastSinceClear(p.getString(R.string.play_record_play_finished), 4000));
        p.findViewById(R.id.tv_play_pause).performClick();
        // Resuming from the seek point should reach the end within 15000 ms; the centre play
        // button then shows again.
        assertTrue("the record never ended", TestSupport.waitForToastSinceClear(p.getString(R.string.play_record_play_finished), 15000));
        assertEquals(View.VISIBLE, p.findViewById(R.id.ibtn_play_puase_center).getVisibility());
    }

    @Test
    public void previousAndNextStepThroughTheEventList() throws Exception {
        EventList00Activity a = openEvents(CAMERA_00);
        String second = ((TextView) row(a, 1).findViewById(R.id.tv_recode_time)).getText().toString();
        PlayRecordActivity p = play(a, 0);
        String first = text(p, R.id.tv_recode_time_val);
        TestSupport.clearToasts();
        p.findViewById(R.id.tv_play_pre).performClick();
        // Previous on the first event shows a toast and leaves the same event loaded.
        assertTrue(TestSupport.toastShownSinceClear(p.getString(R.string.is_first_one)));
        assertEquals(first, text(p, R.id.tv_recode_time_val));

        p.findViewById(R.id.tv_play_next).performClick();
        // Next loads the second row's event, identified by its time text.
        assertEquals(second, text(p, R.id.tv_recode_time_val));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The device acknowledges the stop; the next record starts a second later (app clock).
        assertTrue("the next record never started", TestSupport.waitFor(() -> {
            // Advancing the main looper's clock by 50 ms on each poll lets the delayed start run,
            // which hides the loading dialog within the 3000 ms wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !loading.isShowing();
        }, 3000));
    }

    @Test
    public void snapshotOfAPlaybackWithoutAPictureSaysSoAndSavesNothing() throws Exception {
        EventList00Activity a = openEvents(CAMERA_00);
        PlayRecordActivity p = play(a, 0);
        TestSupport.clearToasts();
        p.findViewById(R.id.tv_download).performClick();
        // A playback without a picture answers the snapshot tap with a toast, and the loading
        // dialog must be dismissed afterwards.
        assertTrue(TestSupport.waitForToastSinceClear(p.getString(R.string.live_snapshoot_no), 5000));
        assertFalse("the loading dialog stayed up", ShadowDialog.getLatestDialog().isShowing());
        File[] images = new File(CommUtil.getImagePath(p, CAMERA_00)).listFiles();
        // The image folder may not exist, in which case listFiles gives null; either way no file
        // may be present.
        assertTrue("a picture was saved", images == null || images.length == 0);
    }

    /**
     * An earlier session: the user logs in (the hosts are stored on the phone) and leaves the app
     * through its exit dialog, which closes the device connections.
     */
    private static void loginAndLeaveTheApp() throws Exception {
        TestSupport.typeLogin(ACCOUNT, PASSWORD);
        // Builds MainActivity from the intent the login screen started, running it through setup.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(15000)).setup();
        assertTrue(TestSupport.waitFor(() -> HostFragment.findHost(main.get(), HUB_A1) != null, 15000));
        TestSupport.pressBack(main.get());
        // Back opens the exit dialog, and tv_right confirms leaving.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        main.pause().stop().destroy();
        // With the host list empty, the push path below has to find and connect the host by
        // itself.
        assertEquals(0, HostFragment.hostDevices.size());
    }

    /** The device reports a motion alarm on its camera 1; the server pushes it to this phone's FCM token. */
    private static Map<String, String> motionAlarmPushed(String did, long seconds) throws Exception {
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Links this token to the did on the server so that pushEvent is delivered to this phone.
        TestSupport.mapPushToken(token, "1", did, "A1");
        // Sends the event with the given time in seconds and returns the data map of the first
        // message delivered to the token.
        return TestSupport.firstPushData(TestSupport.pushEvent(token, did, "1", String.valueOf(seconds)));
    }

    /** The FCM service gets the push and posts its notification; the user taps it. */
    private static EventList00Activity tapAlarmNotification(long seconds) throws Exception {
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message is handed to onMessageReceived directly, skipping real FCM delivery.
        fcm.onMessageReceived(new RemoteMessage(motionAlarmPushed(HUB_A1, seconds)));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification's content PendingIntent keeps the intent it wraps, and starting that
        // intent reproduces the user's tap.
        EventList00Activity a = (EventList00Activity) TestSupport.start(shadowOf(n.contentIntent).getSavedIntent());
        // The screen finishes itself when the pushed host cannot be found.
        assertFalse("the pushed host was not found", a.isFinishing());
        return a;
    }

    @Test
    public void alarmPushOpensTheEventListWithThePushedEventOnTopAndReachesTheDevice() throws Exception {
        loginAndLeaveTheApp();
        long pushed = 1700000000L; // older than every event the device lists for the last day
        EventList00Activity a = tapAlarmNotification(pushed);

        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The pushed time is in seconds, multiplied by 1000 for Date and formatted in GMT, which
        // is how the row is expected to print it.
        String time = gmt.format(new Date(pushed * 1000));
        assertEquals(1, events(a).getAdapter().getCount());
        assertEquals(time, ((TextView) row(a, 0).findViewById(R.id.tv_recode_time)).getText().toString());
        assertEquals(a.getString(R.string.event_pir_alarm), type(a, 0));
        // tv_notify marks the row that came from the push.
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_notify).getVisibility());
        String from = a.getString(R.string.event_from) + " Camera2";
        // The row's source text fills in only after the device's camera list arrives, so it is
        // polled for up to 30000 ms.
        assertTrue("the device's camera list never named the pushed event", TestSupport.waitFor(
                () -> from.equals(((TextView) row(a, 0).findViewById(R.id.tv_from)).getText().toString()), 30000));
        // The host is online even though the app had no connection before the push, so the event
        // screen connected it itself.
        assertEquals(2, HostFragment.findHost(a, HUB_A1).online);

        pickRange(a, 1);
        // The pushed event is added to the device's four, and it stays on top although it is older
        // than all of them.
        assertTrue("the last day's four events and the pushed one", rows(a, 5));
        assertEquals(time, ((TextView) row(a, 0).findViewById(R.id.tv_recode_time)).getText().toString());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.tv_notify).getVisibility());

        TestSupport.pressBack(a);
        assertTrue(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of looper time the process has been killed, ending an app that the push
        // itself started.
        assertTrue("the app opened by the push did not end", ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void alarmPushWhileTheAppRunsUsesItsConnectionAndBackLeavesTheAppRunning() throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        assertTrue("host never connected", TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(main, HUB_A1);
            return h != null && h.online == 2;
        }, 30000));
        // The app is already running and connected here, so the pushed screen reuses the host
        // connection from MainActivity.
        EventList00Activity a = tapAlarmNotification(System.currentTimeMillis() / 1000);
        assertEquals(a.getString(R.string.event_pir_alarm), type(a, 0));
        pickRange(a, 1);
        assertTrue("the last day's four events and the pushed one", rows(a, 5));
        TestSupport.pressBack(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Leaving this screen must neither kill the process nor drop the host's connection.
        assertFalse("the push ended the running app", ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals(2, HostFragment.findHost(main, HUB_A1).online);
    }

    /** Nothing in the app opens the device records screen: it is started with the host's did. */
    @Test
    public void deviceRecordsScreenShowsItsTitleAndBackCloses() throws Exception {
        // HostLogActivity reads the host from a "did" extra.
        Activity log = TestSupport.start(new Intent(RuntimeEnvironment.getApplication(), HostLogActivity.class).putExtra("did", HUB_A1));
        assertEquals("设备记录", text(log, R.id.tv_title));
        Toolbar toolbar = log.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child, so every such child is clicked
        // to press it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(log.isFinishing());
    }
}
