/*
 * Runs the sensor screens of one hub against a simulated device reached through FakeDevices, with
 * a real login through TestSupport and a Robolectric controller for each screen. Most tests log
 * in, wait until the hub's online state reaches 2 and build the sensor list with the hub id. They
 * then walk into the settings, add or timer screens with follow, which checks and replays the
 * intent the app started. Going back is modelled as pause then resume, which makes the list fetch
 * its sensors from the device again, so checks after backToList test what the device stored and
 * not only what a screen kept. The fields main and list are set by login and then openList, in
 * that order, and the other helpers read them.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.bean.SensorBaseBean;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import stub.device.FakeDevice;
import stub.device.FakeDevices;

/**
 * The sensors of a hub: list, switch, delete, pairing a new one, links of a door sensor,
 * socket timers. The hub has a socket (Socket1), a door sensor (Door1) and a siren (Siren1).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    /**
     * The hub id is passed to the list as its extra and looked up in FakeDevices; the three sensor
     * ids are compared with what the device stores after a save.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String HUB = "PPCS-000001-AAAAA";  // "A1" HomeHub
    private static final String DOOR = "DR0000000001";
    private static final String SOCKET = "SK0000000001";
    private static final String SIREN = "SR0000000001";

    private MainActivity main;
    private ActivityController<SensorListActivity> list;

    @Before
    public void setUp() throws Exception {
        // Both resets run before every test, so a sensor added, renamed or deleted in one test is
        // not seen by the next, and the list always starts with three rows.
        TestSupport.reset();
        TestSupport.resetDevices();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Logs in, waits until the hub is logged in and opens its sensor list. Nothing in the app
     * starts the sensor list: it is started with the extra its code reads ("_did").
     */
    private SensorListActivity sensorList() throws Exception {
        login();
        return openList();
    }

    private void login() throws Exception {
        // main is kept because hub() finds the hub through this activity; tab 0 shows the host
        // list, which follows the hub's connection state.
        main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        // The tests treat online 2 as logged in; dropAndReturn waits for 0 on the way down and for
        // 2 again on the way back.
        assertTrue("hub never connected", TestSupport.waitFor(() -> hub() != null && hub().online == 2, 30000));
    }

    private SensorListActivity openList() throws Exception {
        // setup() runs create, start and resume, so the list starts loading at once; its
        // controller is kept in list so that later helpers can pause and resume it.
        list = Robolectric.buildActivity(SensorListActivity.class, new Intent(main, SensorListActivity.class).putExtra("_did", HUB)).setup();
        // Three rows on a freshly reset hub: Socket1, Door1 and Siren1.
        assertTrue("no sensor list", loaded(3));
        TestSupport.lastToast();
        return list.get();
    }

    private HostDevBean hub() {
        return HostFragment.findHost(main, HUB);
    }

    /** The list has n rows and its wait dialog is gone. */
    private boolean loaded(int n) throws Exception {
        ListView rows = list.get().findViewById(R.id.ls_sensor);
        // Both conditions are needed: the count can reach n while the wait dialog is still up, and
        // taps made then would land under it. dialog() reads the latest dialog Robolectric
        // recorded.
        return TestSupport.waitFor(() -> rows.getAdapter().getCount() == n && !dialog().isShowing(), 15000);
    }

    /** The list row of the sensor with this name, or null. */
    private View row(String name) {
        ListView rows = list.get().findViewById(R.id.ls_sensor);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // getView with no convert view builds a fresh row on each call; clicks on the returned
            // view reach the row's own handlers. The first row whose name matches is returned.
            View v = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) v.findViewById(R.id.tv_sensor_name)).getText().toString())) return v;
        }
        return null;
    }

    /** Back from another screen: the list resumes and loads again from the device. */
    private void backToList(int n) throws Exception {
        // Callers pause the list first, so this is a real pause then resume, the step that makes
        // the list reload.
        list.resume();
        assertTrue("the list did not load again", loaded(n));
    }

    /** Starts the screen the app asked for; the list pauses under it. */
    private <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> cls) throws Exception {
        // nextStarted waits up to 5 s for the next intent the app started and yields null when
        // none came.
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull("nothing was started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The source is paused as Android does when a new screen covers it; backToList later
        // depends on that pause.
        from.pause();
        // The new screen is built from the app's own intent, so the extras it was given reach it
        // unchanged.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Taps the sensor's row: its settings screen with the fragment for its type. */
    private ActivityController<SensorSettingActivity> sensorSettings(String name) throws Exception {
        // row(name) must find the row; a sensor that is not listed makes this throw.
        row(name).performClick();
        ActivityController<SensorSettingActivity> c = follow(list, SensorSettingActivity.class);
        // Idling the main looper runs work posted during setup, so the screen's views are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Waits for the app to show this toast, then forgets it, so the next wait needs a new one. */
    private static boolean toast(String text) throws Exception {
        return TestSupport.waitForToastAndForget(text, 15000);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tapRow(ListView l, int i) {
        // Position and id are both i, and the freshly built row is passed as the clicked view.
        l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
    }

    /** The hub announces its two cameras to the device tab by itself after its login. */
    private void announceCameras() throws Exception {
        // The door test waits for this before opening the list, so the camera choices already hold
        // both cameras.
        assertTrue(TestSupport.waitFor(() -> hub().getCamList().size() == 2, 10000));
    }

    // ---------------------------------------------------------------- list

    @Test
    public void listShowsTheHubsSensorsAndTheirSwitchReachesTheDevice() throws Exception {
        SensorListActivity s = sensorList();
        assertNotNull(row("Socket1"));
        assertNotNull(row("Siren1"));
        SwitchButton door = row("Door1").findViewById(R.id.stb_statue);
        // Door1 starts switched on on the reset hub.
        assertTrue(door.isChecked());
        door.performClick();
        // The toast is the sensor name, a space and the unavailable text, shown after the switch
        // turns off.
        assertTrue(toast("Door1 " + s.getString(R.string.sensor_list_unavilible)));
        // Pause and backToList make the list ask the device again; an unchecked switch after that
        // shows the hub kept the state.
        list.pause();
        backToList(3);
        assertFalse("the device did not keep it off", ((SwitchButton) row("Door1").findViewById(R.id.stb_statue)).isChecked());
    }

    @Test
    public void typeFilterShowsOnlyThatType() throws Exception {
        SensorListActivity s = sensorList();
        // The title opens the type filter as a PopupWindow, read back as the latest one the
        // application shadow recorded.
        s.findViewById(R.id.tv_title).performClick();
        PopupWindow types = shadowOf(s.getApplication()).getLatestPopupWindow();
        // Row 1 of the type list filters to sockets and sets the socket string as the title.
        tapRow(types.getContentView().findViewById(R.id.lv_popwin_list), 1);   // sockets
        assertEquals(s.getString(R.string.sensor_socket), ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, ((ListView) s.findViewById(R.id.ls_sensor)).getAdapter().getCount());
        assertNotNull(row("Socket1"));
    }

    @Test
    public void deleteRemovesTheSensorFromDeviceAndList() throws Exception {
        SensorListActivity s = sensorList();
        // The delete icon asks first; tv_right is the confirm button of that dialog.
        row("Siren1").findViewById(R.id.iv_sensor_delete).performClick();
        Dialog ask = dialog();
        assertEquals(s.getString(R.string.host_delete_dev), ((TextView) ask.findViewById(R.id.tv_mesg)).getText().toString());
        ask.findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.host_delete_success)));
        // The list drops to two rows after the success toast, before any reload.
        assertTrue(loaded(2));
        list.pause();
        // A reload from the device still gives two rows, so the siren left the hub and not just
        // the adapter.
        backToList(2);
        assertNull(row("Siren1"));
    }

    @Test
    public void addedSensorIsPairedWithTheHubAndListed() throws Exception {
        SensorListActivity s = sensorList();
        // The add button is the action_add_host menu item, clicked through the activity shadow.
        shadowOf(s).clickMenuItem(R.id.action_add_host);
        AddSensorActivity add = follow(list, AddSensorActivity.class).get();
        tapRow(add.findViewById(R.id.lv_sensor_type), 1);   // door sensor
        ((EditText) add.findViewById(R.id.et_sensor_id)).setText("DR0000000002");
        ((EditText) add.findViewById(R.id.et_sensor_name)).setText("Back door");
        // The id typed above follows the pattern of DOOR, with the next number.
        add.findViewById(R.id.btn_add_sensor).performClick();
        assertTrue(toast(add.getString(R.string.host_setting_success)));
        // A successful pairing closes the add screen by itself.
        assertTrue(add.isFinishing());
        // Four rows after the reload: the three reset sensors and the new one.
        backToList(4);
        assertNotNull(row("Back door"));
        // 5 is the type the stored sensor got from choosing row 1 of the type list.
        assertEquals(5, SensorListActivity.findSensorByDid("DR0000000002").getType());
    }

    // ---------------------------------------------------------------- links

    @Test
    public void doorSensorLinksACameraASocketAndTheSiren() throws Exception {
        // Cameras must be in the hub's list before the sensor list opens, so login, the camera
        // wait and openList are called one by one here instead of through sensorList.
        login();
        announceCameras();
        openList();
        SensorSettingActivity s = sensorSettings("Door1").get();
        // One ListView, ls_link_cam, serves all three kinds of link; each link row refills it with
        // that kind's choices.
        ListView options = s.findViewById(R.id.ls_link_cam);
        assertEquals(3, options.getAdapter().getCount());   // none, Camera1, Camera2
        // Row 2 is the second camera, channel 1 when counting from 0.
        tapRow(options, 2);
        s.findViewById(R.id.rl_link_chatou).performClick();
        assertEquals(2, options.getAdapter().getCount());   // none, Socket1
        tapRow(options, 1);
        s.findViewById(R.id.rl_link_alarm).performClick();
        assertEquals(2, options.getAdapter().getCount());   // none, Siren1
        tapRow(options, 1);
        // action_ok sends the camera, socket and siren links in one save.
        shadowOf(s).clickMenuItem(R.id.action_ok);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // Advancing the main looper a second lets the close that follows the success toast run;
        // without it isFinishing would still be false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(s.isFinishing());
        backToList(3);
        SensorBaseBean door = SensorListActivity.findSensorByDid(DOOR);
        // Worked: row 2, channel 1, stored as 1 + 1 = 2.
        assertEquals(2, door.getLinkCamera());   // channel 1, sent as channel + 1
        // Socket and siren links are stored as byte arrays and read back here as id strings.
        assertEquals(SOCKET, ToastUtil.bytesToString(door.getLinkSocket()));
        assertEquals(SIREN, ToastUtil.bytesToString(door.getLinkAlarm()));
    }

    // ---------------------------------------------------------------- socket and siren names

    /**
     * Renames a socket or siren on its settings screen (after the toast the screen shows on opening,
     * if any); the list, read again from the hub, shows the new name.
     */
    private void rename(String from, String to, Integer openingToast) throws Exception {
        ActivityController<SensorSettingActivity> sc = sensorSettings(from);
        SensorSettingActivity s = sc.get();
        // Socket screens toast their empty timer list on opening; siren screens pass null and skip
        // this wait.
        if (openingToast != null) {
            assertTrue(toast(s.getString(openingToast)));
        }
        ((EditText) s.findViewById(R.id.et_sensor_name)).setText(to);
        shadowOf(s).clickMenuItem(R.id.action_ok);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // As in the link test, the close after the success toast needs main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(s.isFinishing());
        // The settings controller is torn down before the list resumes, as after a real finish.
        sc.pause().stop().destroy();
        backToList(3);
        // Finding the new name and not the old one, with three rows, shows a rename and not an
        // added row.
        assertNotNull(row(to));
        assertNull(row(from));
    }

    @Test
    public void sirenAndSocketAreRenamedOnTheHub() throws Exception {
        sensorList();
        rename("Siren1", "Alarm", null);
        rename("Socket1", "Lamp", R.string.sensor_socket_no_timeing);
        // The siren still has its stored type 14 after the rename, so the save left the type as it
        // was.
        assertEquals(14, SensorListActivity.findSensorByDid(SIREN).getType());
    }

    @Test
    public void emptySensorNameIsRefused() throws Exception {
        sensorList();
        SensorSettingActivity s = sensorSettings("Siren1").get();
        ((EditText) s.findViewById(R.id.et_sensor_name)).setText("");
        shadowOf(s).clickMenuItem(R.id.action_ok);
        // The siren screen uses the same empty-name prompt string as the door screen below.
        assertTrue(toast(s.getString(R.string.sensor_door_name_input)));
        // Even after the delay a successful save needs to close, the screen stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(s.isFinishing());
    }

    @Test
    public void emptyLinkNameIsRefusedWithoutLeavingTheWaitOpen() throws Exception {
        sensorList();
        SensorSettingActivity s = sensorSettings("Door1").get();
        ((EditText) s.findViewById(R.id.et_sensor_name)).setText("");
        shadowOf(s).clickMenuItem(R.id.action_ok);
        assertTrue(toast(s.getString(R.string.sensor_door_name_input)));
        // The refusal also leaves no wait dialog up: dialog() is the latest dialog, so a wait
        // shown by the save and never closed would fail here.
        assertFalse(dialog().isShowing());
    }

    /** Turned, each kind of sensor screen is built again and shows the sensor. */
    @Test
    public void sensorScreensSurviveARotation() throws Exception {
        sensorList();
        // One sensor for each settings layout: the door's link screen and the socket's timer
        // screen.
        for (String name : new String[] {"Door1", "Socket1"}) {
            ActivityController<SensorSettingActivity> sc = sensorSettings(name);
            // recreate destroys and rebuilds the activity as a rotation does; the name field must
            // show the sensor again.
            sc.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(name, ((EditText) sc.get().findViewById(R.id.et_sensor_name)).getText().toString());
            // Each pass closes the settings screen and reloads the list, so the next row tap works
            // on a fresh list.
            sc.pause().stop().destroy();
            backToList(3);
        }
    }

    /** The device drops while the links screen is open; the screen logs in again itself and saves. */
    @Test
    public void linkScreenFollowsTheConnectionAndSaves() throws Exception {
        sensorList();
        SensorSettingActivity s = sensorSettings("Door1").get();
        // The drop happens with the settings screen in front and the list paused under it.
        dropAndReturn();
        ((EditText) s.findViewById(R.id.et_sensor_name)).setText("Front door");
        TestSupport.lastToast();
        shadowOf(s).clickMenuItem(R.id.action_ok);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        backToList(3);
        assertNotNull(row("Front door"));
    }

    /** The device drops while the list is open; the list logs in again itself and switches. */
    @Test
    public void listFollowsTheConnectionAndSwitches() throws Exception {
        SensorListActivity s = sensorList();
        dropAndReturn();
        ((SwitchButton) row("Socket1").findViewById(R.id.stb_statue)).performClick();
        assertTrue(toast("Socket1 " + s.getString(R.string.sensor_list_close)));
    }

    /** Takes the hub offline until the open screen shows it so, then back until the screen has logged in again. */
    private void dropAndReturn() throws Exception {
        FakeDevice d = FakeDevices.get(HUB);
        // The device is taken offline through FakeDevices, while hub().online reads the app's own
        // view of the hub.
        d.setOnline(false);
        assertTrue("the screen never saw the device drop", TestSupport.waitFor(() -> hub().online == 0, 30000));
        d.setOnline(true);
        assertTrue("the screen never logged in again", TestSupport.waitFor(() -> hub().online == 2, 30000));
        TestSupport.lastToast();
    }

    // ---------------------------------------------------------------- socket timers

    @Test
    public void socketTimerIsAddedListedAndDeleted() throws Exception {
        sensorList();
        ActivityController<SensorSettingActivity> sc = sensorSettings("Socket1");
        SensorSettingActivity s = sc.get();
        assertTrue(toast(s.getString(R.string.sensor_socket_no_timeing)));
        // ibtn_add_dingshi opens the add-timer screen.
        s.findViewById(R.id.ibtn_add_dingshi).performClick();
        AddDingShiActivity add = follow(sc, AddDingShiActivity.class).get();
        TimePicker time = add.findViewById(R.id.tp_time);
        // 7:30 is set through the hour and minute setters of the picker the screen reads.
        time.setCurrentHour(7);
        time.setCurrentMinute(30);
        ListView week = add.findViewById(R.id.lv_week);
        // Row 0 of the week list is Monday; clicking its view picks the day.
        week.getAdapter().getView(0, null, week).performClick();   // Monday
        shadowOf(add).clickMenuItem(R.id.action_ok);
        assertTrue(toast(add.getString(R.string.host_setting_success)));
        assertTrue(add.isFinishing());
        // Resuming the settings screen makes it fetch its timers again; idle runs posted work
        // before the wait.
        sc.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView timers = s.findViewById(R.id.lv_chatou);
        assertTrue("timer not listed", TestSupport.waitFor(() -> timers.getAdapter().getCount() == 1, 10000));
        View timer = timers.getAdapter().getView(0, null, timers);
        // Hours are zero padded: 7 shows as 07.
        assertEquals("07:30", ((TextView) timer.findViewById(R.id.tv_time)).getText().toString());
        // The week text is trimmed before the compare; one chosen day gives just that day's name.
        assertEquals(s.getString(R.string.mon), ((TextView) timer.findViewById(R.id.tv_week)).getText().toString().trim());
        // A long press asks to delete; tv_right confirms.
        timer.performLongClick();
        dialog().findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.host_delete_success)));
        // The row is gone right after the success toast, with no wait.
        assertEquals(0, timers.getAdapter().getCount());
    }

    @Test
    public void socketTimersEmptiedOnTheDeviceLeaveNoRows() throws Exception {
        sensorList();
        SensorSettingActivity s = sensorSettings("Socket1").get();
        assertTrue(toast(s.getString(R.string.sensor_socket_no_timeing)));
        ListView timers = s.findViewById(R.id.lv_chatou);
        // the timer list as the device sends it after another phone's changes: one at 07:30, then none
        byte[] one = new byte[4 + 20];
        // A 24-byte buffer with 1 in its first byte carries the one timer; the 4-byte buffer sent
        // below carries none.
        one[0] = 1;
        // Little-endian int at byte 8: 7 * 3600 + 30 * 60 = 27000 seconds, which is 07:30.
        ByteBuffer.wrap(one, 8, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(7 * 3600 + 30 * 60);
        // The hub sends this to the open screen, with no request from it.
        FakeDevices.get(HUB).sendIoctl(1579, one);
        // getChildCount counts the rows the ListView has laid out, so the check is on what is
        // drawn.
        assertTrue("timer not listed", TestSupport.waitFor(() -> timers.getChildCount() == 1, 10000));
        FakeDevices.get(HUB).sendIoctl(1579, new byte[4]);
        // An empty list brings the no-timer toast back.
        assertTrue(toast(s.getString(R.string.sensor_socket_no_timeing)));
        // Any row kept from the first message fails this wait.
        assertTrue("a timer is still shown", TestSupport.waitFor(() -> timers.getChildCount() == 0, 10000));
    }
}
