/*
 * Robolectric tests that drive the app's host, camera, chime, push, time zone, firmware, channel
 * and doorbell settings screens against fake devices and a server, then check that each change
 * reached the fake device, the server's record, the in-memory host list and the local database.
 * deviceTab logs in and stores the main screen in main; host, settings and bellSettings read that
 * field, so deviceTab must run first in every test. Screens are chained the way the system would
 * chain them: a tap asks for a screen, follow takes the next started intent and builds that
 * activity, and tapTo pauses the screen it leaves. toast and shows poll for the app's feedback,
 * and dropAndReturn cycles a fake device's connection while a screen stays open.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.activity.UnlockPwdSettingActivity;
import com.renmenix.easyringv3.activity.UnlockSettingActivity;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.gcm.MyFirebaseMessagingService;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.InputValidator;
import com.renmenix.easyringv3.util.ToastUtil;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kyleduo.switchbutton.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.device.FakeDevice;
import stub.device.FakeDevices;

/**
 * Host settings (name, password, push switch and sound, reboot), settings of "00" hosts,
 * chime, gateway push, time zone, system info and firmware, channel name and password, doorbell
 * channel settings, door unlock time and PIN. tester2's devices are shared with other areas: names
 * and passwords are changed only on SPARE, bound for the test to an account no other area uses.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * The one PASSWORD below serves both this account and OWN_ACCOUNT, since deviceTab and
     * spareSettings log in with it for either.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String HUB = "PPCS-000001-AAAAA";   // "A1" HomeHub
    private static final String CAMERA = "DEVA000000000001A"; // "00" HallCamera
    private static final String BELL = "PPCS-000003-CCCCC";  // "B1" BackDoorbell, cameras Camera1/Camera2
    private static final String OWN_ACCOUNT = "13800000001";  // no devices; gets SPARE for renames
    private static final String SPARE = "DEVD000000000004D";  // "00" NewCamera, unbound

    /**
     * Set by deviceTab; host, settings and bellSettings read it, so they fail if a test has not
     * logged in first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from reset shared state, because the fake devices, the server and
        // static app fields outlive a single test in the same process.
        TestSupport.reset();
        // A static counter on the live screen, set back to zero so that live views opened by
        // earlier tests do not count here.
        RealLive00Activity.RealLiveInstances = 0;
        TestSupport.resetDevices();
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and waits on the device tab until the host is connected and logged in. */
    private void deviceTab(String account, String did) throws Exception {
        main = TestSupport.loginToMain(account, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        // The host row exists only once the device list is loaded, so the wait checks for a
        // non-null row before reading online; it holds until online reaches 2, the value
        // dropAndReturn also waits for after a reconnect.
        assertTrue(did + " never connected", TestSupport.waitFor(() -> host(did) != null && host(did).online == 2, 30000));
        TestSupport.lastToast();
    }

    private HostDevBean host(String did) {
        // Looks the did up in the app's host list; it is null until that list holds the device,
        // which is why deviceTab checks for null first.
        return HostFragment.findHost(main, did);
    }

    /** The host row's menu, then its settings button: the host settings screen. */
    private ActivityController<HostSettingActivity> settings(String did) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_host);
        // The row's position comes from the host list itself, so the test finds the right row
        // however many hosts the account has.
        int pos = HostFragment.hostDevices.indexOf(host(did));
        list.scrollToPosition(pos);
        // Scrolling only asks for the row; its view holder exists after layout, so the test waits
        // for it before tapping.
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ibtn_host_menu).performClick();
        // The condition never holds, so this call only lets the timeout pass, giving the menu time
        // to open before the settings button inside it is tapped.
        TestSupport.waitFor(() -> false, 200);
        // The view holder is looked up again instead of being kept from the menu tap, so a rebound
        // row is still hit.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ibtn_host_setting).performClick();
        return follow(HostSettingActivity.class);
    }

    /** Starts the screen the app asked for, as the system would. */
    private static <T extends Activity> ActivityController<T> follow(Class<T> cls) throws Exception {
        // The tap only records an intent under Robolectric; this takes the next one the app
        // started, and a null result means no screen was asked for within the wait.
        Intent next = TestSupport.nextStarted(5000);
        assertNotNull("nothing was started", next);
        // Checks that the app asked for exactly the expected screen, so a wrong destination fails
        // here instead of as a cast or missing view later.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs the new activity through create, start and resume with the app's own intent,
        // so the extras the screen reads are the ones the app put in.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /** Taps a view of the current screen and starts the screen it opens (the current one pauses). */
    private static <T extends Activity> ActivityController<T> tapTo(ActivityController<?> from, int id, Class<T> cls) throws Exception {
        from.get().findViewById(id).performClick();
        // The screen being left is paused before the next one is built, as the system would do;
        // tests that come back to it later call resume on the same controller.
        from.pause();
        return follow(cls);
    }

    /** Waits for the app to show this toast, then forgets it, so the next wait needs a new one. */
    private static boolean toast(String text) throws Exception {
        // Waits up to 15000 and then forgets the toast, so two successes in a row each need their
        // own toast; a toast shown earlier does not satisfy a later wait.
        return TestSupport.waitForToastAndForget(text, 15000);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Waits until the newest dialog is an app message dialog showing this text. */
    private static boolean shows(String text) throws Exception {
        return TestSupport.waitFor(() -> {
            Dialog d = dialog();
            // The newest dialog may be missing, or may be a list or input dialog without the
            // message view; either case counts as not yet shown and the wait goes on.
            TextView m = d == null ? null : d.findViewById(R.id.tv_mesg);
            return m != null && d.isShowing() && text.equals(m.getText().toString());
        }, 10000);
    }

    /** Taps row i of a dialog's list, then its right button. */
    private static void pick(Dialog d, int listId, int i) {
        ListView list = d.findViewById(listId);
        // The row view is built fresh from the adapter and passed in with its position as both
        // position and id, so the click does not depend on which rows the list has laid out.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        // The choice takes effect only when the dialog's right button confirms it.
        d.findViewById(R.id.tv_right).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Integer setting(String did, String key) {
        return FakeDevices.get(did).getSetting(key);
    }

    private static boolean deviceHas(String did, String key, int value) throws Exception {
        // Comparing from the Integer side means a setting the device does not hold yet compares as
        // false, and the wait goes on until the timeout instead of throwing.
        return TestSupport.waitFor(() -> Integer.valueOf(value).equals(setting(did, key)), 10000);
    }

    /** Fills the app's password dialog (old, new, confirm) and confirms it. */
    private static void changePassword(Activity screen, int rowId, String old, String pw, String confirm) {
        screen.findViewById(rowId).performClick();
        // The newest dialog is taken to be the one the row tap just opened; both host and channel
        // screens use the same field ids for old, new and confirm.
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.et_old_mesg)).setText(old);
        ((EditText) d.findViewById(R.id.et_new_mesg)).setText(pw);
        ((EditText) d.findViewById(R.id.et_new_mesg2)).setText(confirm);
        d.findViewById(R.id.tv_right).performClick();
    }

    /** The account's record of a device on the server (name, encrypted pwd). */
    private static JSONObject serverDevice(String did) throws Exception {
        // Queries the account's device list with empty did and type filters and keeps only the
        // data array.
        JSONArray list = TestSupport.postJson("http://api-host.example/device/queryDevs.html",
                "token", TestSupport.appToken(), "did", "", "type", "").getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            // The server keeps each uid encrypted, so the did is encrypted with the same cipher
            // before comparing; when no record matches, the method returns null.
            if (list.getJSONObject(i).getString("uid").equals(AesCipher.encrypt(did))) return list.getJSONObject(i);
        }
        return null;
    }

    /**
     * Binds SPARE to the account on the server (named "Spare" there), logs in and opens its
     * settings, which take the device's own name (1105) and write it back to the server.
     */
    private ActivityController<HostSettingActivity> spareSettings() throws Exception {
        // The server token comes from a separate server login, because binding happens on the
        // server before the app itself logs in.
        String token = TestSupport.serverLogin(OWN_ACCOUNT, PASSWORD).getString("token");
        TestSupport.bindOnServer(token, SPARE, "Spare");
        deviceTab(OWN_ACCOUNT, SPARE);
        ActivityController<HostSettingActivity> c = settings(SPARE);
        // Opening the screen writes the device's name back to the server, and this wait makes sure
        // that write finished before the test reads the server's record.
        assertTrue(toast(c.get().getString(R.string.host_setting_success)));
        return c;
    }

    // ---------------------------------------------------------------- host settings

    @Test
    public void openingTakesTheDeviceNameAndRenameReachesDeviceAndServer() throws Exception {
        // The binding is undone in finally, so SPARE is unbound again even when an assertion
        // fails.
        try {
            HostSettingActivity s = spareSettings().get();
            // Both checks expect NewCamera, the device's own name, not the Spare it was bound
            // under, because opening the settings replaced the server's name.
            assertEquals("NewCamera", text(s, R.id.et_host_name));
            assertEquals("NewCamera", serverDevice(SPARE).getString("name"));
            type(s, R.id.et_host_name, "Porch");
            s.findViewById(R.id.ibtn_setting_host_name).performClick();
            assertTrue(toast(s.getString(R.string.host_setting_success)));
            // One rename must show up in four places: the fake device, the server record, the
            // in-memory host row and the local store.
            assertEquals("Porch", FakeDevices.get(SPARE).getName());
            assertEquals("Porch", serverDevice(SPARE).getString("name"));
            assertEquals("Porch", host(SPARE).name);
            // OWN_ACCOUNT has no other devices, so SPARE is the first row the local store returns.
            assertEquals("Porch", DatabaseHelper.getInstance(s).queryDevices(0).get(0).name);
        } finally {
            TestSupport.unbindOnServer(SPARE);
        }
    }

    @Test
    public void passwordChangeReachesDeviceAndServer() throws Exception {
        try {
            HostSettingActivity s = spareSettings().get();
            changePassword(s, R.id.tv_host_pwd_setting, "123456", "654321", "654321");
            assertTrue(toast(s.getString(R.string.host_setting_success)));
            assertEquals("654321", FakeDevices.get(SPARE).getPassword());
            // The server keeps the password encrypted, so the expected value is the encrypted form
            // of the new one.
            assertEquals(AesCipher.encrypt("654321"), serverDevice(SPARE).getString("pwd"));
            assertEquals("654321", host(SPARE).pw);
        } finally {
            TestSupport.unbindOnServer(SPARE);
        }
    }

    @Test
    public void passwordDialogRefusesWrongOldUnconfirmedAndUnchangedPasswords() throws Exception {
        deviceTab(ACCOUNT, HUB);
        HostSettingActivity s = settings(HUB).get();
        // Each row holds the old, new and confirm entries and then the toast the screen must show:
        // a wrong old password, a mismatched confirmation, and a new password equal to the old
        // one.
        String[][] cases = {
                {"000000", "654321", "654321", s.getString(R.string.host_setting_old_pwd_err)},
                {"123456", "654321", "654322", s.getString(R.string.host_setting_comfirm_err)},
                {"123456", "123456", "123456", s.getString(R.string.host_setting_new_old_same)}};
        for (String[] c : cases) {
            // The latest toast is read before each case, as after every connection wait in this
            // class, ahead of the next refusal.
            TestSupport.lastToast();
            changePassword(s, R.id.tv_host_pwd_setting, c[0], c[1], c[2]);
            assertTrue(c[3], toast(c[3]));
            // A refused entry must leave the dialog open for correction; it is dismissed by the
            // test so the next case opens a fresh one.
            assertTrue("the dialog closed", dialog().isShowing());
            dialog().dismiss();
        }
        // A short pause gives any stray write time to arrive before the device's password is
        // checked as still unchanged.
        TestSupport.waitFor(() -> false, 500);
        assertEquals("123456", FakeDevices.get(HUB).getPassword());
    }

    /** The push service hands the app its token; the device tab subscribes the hosts with it. */
    private void pushToken() throws Exception {
        // The service is built and given the token the messaging stub returns, as the push service
        // would receive it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
        // The app stores a per-device push flag keyed by the did plus "_switch"; a value of 1
        // shows the device tab subscribed HUB with the new token.
        assertTrue(TestSupport.waitFor(() -> InputValidator.getInt(main, HUB + "_switch") == 1, 10000));
    }

    @Test
    public void pushSwitchUnsubscribesTheDevice() throws Exception {
        deviceTab(ACCOUNT, HUB);
        pushToken();
        HostSettingActivity s = settings(HUB).get();
        SwitchButton push = s.findViewById(R.id.st_vilibale);
        // The switch starts checked because pushToken already subscribed the host.
        assertTrue(push.isChecked());
        push.performClick();
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // Turning the switch off must leave the stored flag at 0 once the device answered.
        assertEquals(0, InputValidator.getInt(s, HUB + "_switch"));
    }

    @Test
    public void pushSoundIsMappedOnThePushServerAndShown() throws Exception {
        deviceTab(ACCOUNT, HUB);
        pushToken();
        HostSettingActivity s = settings(HUB).get();
        // The first sound is shown before any change; picking row 1 must switch the label and the
        // stored index to 1 together.
        assertEquals("alarmsound", text(s, R.id.tv_pushsoud));
        s.findViewById(R.id.rl_host_tuisong_shengying).performClick();
        pick(dialog(), R.id.lv_list, 1);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        assertEquals("doorbell", text(s, R.id.tv_pushsoud));
        assertEquals(1, InputValidator.getInt(s, HUB + "_soundIndex"));
        // A non-empty value under the did plus "_m" must also be stored once the push server took
        // the mapping.
        assertFalse(InputValidator.getString(s, HUB + "_m", "").isEmpty());
    }

    /** Without a push token nothing can be mapped: the screen says so and closes its wait dialog. */
    @Test
    public void pushSoundWithoutPushTokenSaysSoAndStopsWaiting() throws Exception {
        deviceTab(ACCOUNT, HUB);
        HostSettingActivity s = settings(HUB).get();
        s.findViewById(R.id.rl_host_tuisong_shengying).performClick();
        pick(dialog(), R.id.lv_list, 1);
        // Without pushToken the app has no token, so the same pick must end in this toast and
        // leave the stored index at 0.
        assertTrue(toast("token error"));
        assertFalse("the wait dialog stayed up", dialog().isShowing());
        assertEquals(0, InputValidator.getInt(s, HUB + "_soundIndex"));
    }

    @Test
    public void rebootRestartsTheDevice() throws Exception {
        deviceTab(ACCOUNT, HUB);
        HostSettingActivity s = settings(HUB).get();
        s.findViewById(R.id.tv_host_reboot).performClick();
        // Reboot asks for confirmation first; the right button of that message dialog sends it.
        assertTrue(shows(s.getString(R.string.host_setting_reboot_tip)));
        dialog().findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.host_setting_reboot_success)));
        // setUp reset the fake devices, so one reboot leaves the counter at exactly 1.
        assertEquals(Integer.valueOf(1), setting(HUB, "reboots"));
    }

    // ---------------------------------------------------------------- host settings of "00" hosts

    /** Nothing in the app opens this screen: it is started with the extras its code reads. */
    private HostSetting00Activity settings00() throws Exception {
        deviceTab(ACCOUNT, CAMERA);
        // The extras are the keys the screen reads: the name it shows, the did and the device
        // type.
        Intent i = new Intent(main, HostSetting00Activity.class)
                .putExtra("hostName", "HallCamera").putExtra("_did", CAMERA).putExtra("dev_type", "00");
        HostSetting00Activity s = Robolectric.buildActivity(HostSetting00Activity.class, i).setup().get();
        String mid = s.getString(R.string.host_setting_midui);
        // The screen loads its current values from the camera; the test waits until both labels
        // show them and the wait dialog is gone, so later taps act on loaded values.
        assertTrue("current values not shown", TestSupport.waitFor(() -> mid.equals(text(s, R.id.tv_motion))
                && "2%".equals(text(s, R.id.tv_loadsperker)) && !dialog().isShowing(), 10000));
        assertEquals("HallCamera", text(s, R.id.et_host_name));
        return s;
    }

    /** Picks option i of a settings row and waits for the device's answer. */
    private static void choose(Activity s, int rowId, int i) throws Exception {
        s.findViewById(rowId).performClick();
        // These rows' option dialogs share the list id lv_sound, unlike the host screen's lv_list.
        pick(dialog(), R.id.lv_sound, i);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
    }

    @Test
    public void cameraSettingsReachTheDevice() throws Exception {
        HostSetting00Activity s = settings00();
        // Each choice waits for the success toast before its asserts, so the device already holds
        // the value when it is read.
        choose(s, R.id.rl_host_motion_setting, 3);
        assertEquals(Integer.valueOf(3), setting(CAMERA, "pir"));
        assertEquals(s.getString(R.string.host_setting_hight), text(s, R.id.tv_motion));
        choose(s, R.id.rl_host_loudsperker_setting, 19);
        // Row 19 of the speaker list must leave 81 on the device and 81% in the label.
        assertEquals(Integer.valueOf(81), setting(CAMERA, "volume1"));
        assertEquals("81%", text(s, R.id.tv_loadsperker));
        choose(s, R.id.rl_host_recode_mode, 1);
        assertEquals(Integer.valueOf(15), setting(CAMERA, "recDuration"));
        choose(s, R.id.rl_host_ircut_led_setting, 1);
        assertEquals(Integer.valueOf(1), setting(CAMERA, "light"));
        assertEquals(s.getString(R.string.host_setting_open), text(s, R.id.tv_light));
        choose(s, R.id.rl_host_recode_quality, 0);
        assertEquals(Integer.valueOf(0), setting(CAMERA, "recQuality"));
        assertEquals(s.getString(R.string.live_quality_qvga), text(s, R.id.tv_record_quality));
        // the light choice is no recording length: the length label still shows the length
        assertEquals(s.getString(R.string.host_setting_15s), text(s, R.id.tv_recode));
    }

    @Test
    public void cameraFormatsItsCardAndReboots() throws Exception {
        HostSetting00Activity s = settings00();
        // Free space is set below the card's total first, so the later equality shows the format
        // really reset it.
        FakeDevices.get(CAMERA).setSetting("sdFreeMb", 100);
        s.findViewById(R.id.tv_host_geshihua).performClick();
        assertTrue(shows(s.getString(R.string.host_setting_formate_tip)));
        dialog().findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.host_setting_formateing_success)));
        // After formatting, free space equals the card's total.
        assertEquals(setting(CAMERA, "sdTotalMb"), setting(CAMERA, "sdFreeMb"));
        s.findViewById(R.id.tv_host_reboot).performClick();
        assertTrue(shows(s.getString(R.string.host_setting_reboot_tip)));
        dialog().findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        assertEquals(Integer.valueOf(1), setting(CAMERA, "reboots"));
    }

    @Test
    public void cameraRefusesANameLongerThanItsField() throws Exception {
        HostSetting00Activity s = settings00();
        String before = FakeDevices.get(CAMERA).getName();
        // A 25-letter name; the screen must refuse it with its name-rule toast and leave the
        // device's name as it was.
        type(s, R.id.et_host_name, "ABCDEFGHIJKLMNOPQRSTUVWXY");
        s.findViewById(R.id.ibtn_setting_host_name).performClick();
        assertTrue(toast(s.getString(R.string.host_setting_name_rule)));
        assertEquals(before, FakeDevices.get(CAMERA).getName());
    }

    // ---------------------------------------------------------------- chime and push switches

    @Test
    public void chimeSwitchesAndVolumeReachTheDevice() throws Exception {
        deviceTab(ACCOUNT, HUB);
        // tapTo pauses the host settings screen and opens the chime screen from its sound row.
        ActivityController<HostSoundSettingActivity> c = tapTo(settings(HUB), R.id.rl_host_sound_setting, HostSoundSettingActivity.class);
        HostSoundSettingActivity s = c.get();
        SwitchButton ring = s.findViewById(R.id.st_vilibale);
        SwitchButton call = s.findViewById(R.id.st_calling);
        // Both switches must show on and the wait dialog be closed before the tap, so the click
        // toggles a loaded state and is not overwritten by a late load.
        assertTrue(TestSupport.waitFor(() -> ring.isChecked() && call.isChecked() && !dialog().isShowing(), 10000));
        ring.performClick();
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        assertEquals(Integer.valueOf(0), setting(HUB, "ringtone"));
        // Only the ringtone switch was tapped, so calling must stay at 1.
        assertEquals(Integer.valueOf(1), setting(HUB, "calling"));
        s.findViewById(R.id.rl_host_sound_setting).performClick();
        pick(dialog(), R.id.lv_sound, 3);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // Row 3 of the volume list must leave 3 on the device.
        assertEquals(Integer.valueOf(3), setting(HUB, "volume0"));
    }

    @Test
    public void gatewayPushSwitchesReachTheDevice() throws Exception {
        deviceTab(ACCOUNT, HUB);
        HostPushSettingActivity s = tapTo(settings(HUB), R.id.rl_host_push_setting, HostPushSettingActivity.class).get();
        SwitchButton video = s.findViewById(R.id.st_vilibale);
        SwitchButton call = s.findViewById(R.id.st_calling);
        // As on the chime screen, the wait covers both loaded switches and a closed wait dialog.
        assertTrue(TestSupport.waitFor(() -> video.isChecked() && call.isChecked() && !dialog().isShowing(), 10000));
        call.performClick();
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        assertEquals(Integer.valueOf(1), setting(HUB, "pushVideo"));
        // Only the call switch was tapped, so video push stays 1 and call push goes to 0.
        assertEquals(Integer.valueOf(0), setting(HUB, "pushCall"));
    }

    // ---------------------------------------------------------------- time zone, system info

    @Test
    public void timeZoneAndSummerHourAreStoredAndShownAgain() throws Exception {
        deviceTab(ACCOUNT, HUB);
        ActivityController<HostSettingActivity> settings = settings(HUB);
        TimeZoomSettingActivity t = tapTo(settings, R.id.rl_host_time_setting, TimeZoomSettingActivity.class).get();
        ListView zones = t.findViewById(R.id.lv_select_shiqu);
        assertTrue("no zone list", TestSupport.waitFor(() -> zones.getAdapter() != null && !dialog().isShowing(), 10000));
        // The new offset always differs from the device's current one: a device at 3 gets 4,
        // anything else gets 3. The list row tapped is that offset plus 11, so 15 or 14.
        int offset = setting(HUB, "tzOffset") == 3 ? 4 : 3;
        zones.performItemClick(zones.getAdapter().getView(offset + 11, null, zones), offset + 11, offset + 11);
        // The zone label text is kept so the reopened screen can be compared with what was chosen.
        String zone = text(t, R.id.tv_dev_timezone_val);
        t.findViewById(R.id.st_vilibale).performClick();   // +1 hour
        // The time zone is sent only from the action bar's OK item, not on each pick.
        shadowOf(t).clickMenuItem(R.id.action_ok);
        assertTrue(toast(t.getString(R.string.host_setting_success)));
        // A successful save finishes the screen.
        assertTrue(t.isFinishing());
        assertEquals(Integer.valueOf(offset), setting(HUB, "tzOffset"));
        assertEquals(Integer.valueOf(1), setting(HUB, "dst"));
        // tapTo paused the host settings screen; it is resumed before tapping its time row again,
        // as the system would on returning to it.
        settings.resume();
        TimeZoomSettingActivity again = tapTo(settings, R.id.rl_host_time_setting, TimeZoomSettingActivity.class).get();
        // The reopened screen reads the zone back from the device, so the same label and a checked
        // summer-hour switch show the values were stored.
        assertTrue(TestSupport.waitFor(() -> zone.equals(text(again, R.id.tv_dev_timezone_val)), 10000));
        assertTrue(((Switch) again.findViewById(R.id.st_vilibale)).isChecked());
    }

    @Test
    public void systemInfoShowsTheFirmwareAndOffersAnUpdateWhenThereIsOne() throws Exception {
        deviceTab(ACCOUNT, HUB);
        SystemInfoActivity s = tapTo(settings(HUB), R.id.rl_sys_info, SystemInfoActivity.class).get();
        // The version label fills in after the device answers, so the test waits for it before
        // reading the model.
        assertTrue(TestSupport.waitFor(() -> "V1.0.0.1".equals(text(s, R.id.tv_version)), 10000));
        assertEquals("Model-A1", text(s, R.id.tv_mode));
        s.findViewById(R.id.tv_check_up).performClick();
        assertTrue(shows(s.getString(R.string.sys_info_new)));
        dialog().dismiss();
        // The fake device now reports an update, so the same check button must offer it instead of
        // saying the firmware is current.
        FakeDevices.get(HUB).setSetting("firmwareUpdate", 1);
        s.findViewById(R.id.tv_check_up).performClick();
        assertTrue(shows(s.getString(R.string.sys_info_update_new_gateway)));
        dialog().findViewById(R.id.tv_right).performClick();
        assertTrue(toast(s.getString(R.string.sys_info_updateing)));
        // Confirming the update clears the device's flag back to 0.
        assertEquals(Integer.valueOf(0), setting(HUB, "firmwareUpdate"));
    }

    // ---------------------------------------------------------------- channel name and password

    /** Nothing in the app opens the channel screen: it is started with the extras its code reads. */
    private HostCameraSettingActivity channelScreen() throws Exception {
        deviceTab(ACCOUNT, HUB);
        Intent i = new Intent(main, HostCameraSettingActivity.class)
                .putExtra("name", "Camera2").putExtra("pwd", "123456").putExtra("did", HUB).putExtra("ch", 1);
        return Robolectric.buildActivity(HostCameraSettingActivity.class, i).setup().get();
    }

    @Test
    public void channelPasswordNeedsAMatchingConfirmation() throws Exception {
        HostCameraSettingActivity s = channelScreen();
        // The first attempt must be refused for its mismatched confirmation; the second, with the
        // same old and new values, must succeed.
        changePassword(s, R.id.tv_cam_pwd_setting, "123456", "654321", "654322");
        assertTrue(toast(s.getString(R.string.host_setting_comfirm_err)));
        changePassword(s, R.id.tv_cam_pwd_setting, "123456", "654321", "654321");
        assertTrue(toast(s.getString(R.string.host_setting_success)));
    }

    /** After the device dropped and came back, the channel screen has logged in again and renames. */
    @Test
    public void channelScreenFollowsTheConnectionAndRenames() throws Exception {
        HostCameraSettingActivity s = channelScreen();
        // The device drops and returns while the channel screen stays open, so the rename only
        // works if the screen logged in again.
        dropAndReturn(HUB);
        type(s, R.id.et_s_camera_name, "Garage");
        s.findViewById(R.id.ibtn_setting_cam_name).performClick();
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // the hub announced its cameras by itself; the cached channel takes the new name
        assertEquals("Garage", ToastUtil.readName(host(HUB).getCamList().get(1).name));
    }

    // ---------------------------------------------------------------- doorbell channel, unlock

    private ActivityController<RealLive00Activity> live;

    /** Opens the doorbell's live view from its row, then the settings of its first camera. */
    private ActivityController<BellSettingActivity> bellSettings() throws Exception {
        deviceTab(ACCOUNT, BELL);
        // The doorbell's two cameras must be listed on the host before its live view opens, since
        // that view lists the same two.
        assertTrue(TestSupport.waitFor(() -> host(BELL).getstCamList().size() == 2, 15000));
        RecyclerView list = main.findViewById(R.id.rv_host);
        int pos = HostFragment.hostDevices.indexOf(host(BELL));
        list.scrollToPosition(pos);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        // The snapshot image of the row opens the live view, not the settings button.
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.iv_host_snapshot).performClick();
        live = follow(RealLive00Activity.class);
        ListView cams = live.get().findViewById(R.id.ls_real_live);
        // The camera list fills in after the view connects, so the test waits for both rows before
        // taking the first.
        assertTrue(TestSupport.waitFor(() -> cams.getAdapter() != null && cams.getAdapter().getCount() == 2, 10000));
        View row = cams.getAdapter().getView(0, null, cams);
        row.findViewById(R.id.iv_cam_setting).performClick();
        // The live view is paused and kept in a field, so the unlock test can resume it after the
        // settings screens.
        live.pause();
        return follow(BellSettingActivity.class);
    }

    @Test
    public void doorbellChannelSettingsReachTheDevice() throws Exception {
        BellSettingActivity b = bellSettings().get();
        // Version and battery labels fill in once the doorbell answers; the name field shows the
        // first camera's name.
        assertTrue(TestSupport.waitFor(() -> "V1.0.0.1".equals(text(b, R.id.tv_version)), 10000));
        assertEquals("85%", text(b, R.id.tv_power));
        assertEquals("Camera1", text(b, R.id.et_host_name));
        b.findViewById(R.id.rl_host_image_setting).performClick();
        pick(dialog(), R.id.lv_sound, 2);
        assertTrue(toast(b.getString(R.string.host_setting_success)));
        assertEquals(Integer.valueOf(2), setting(BELL, "bellVolume0"));
        b.findViewById(R.id.rl_host_motion_setting).performClick();
        pick(dialog(), R.id.lv_sound, 1);
        assertTrue(toast(b.getString(R.string.host_setting_success)));
        // Row 1 of the motion list must leave 25 on the doorbell.
        assertEquals(Integer.valueOf(25), setting(BELL, "motion0"));
        type(b, R.id.et_host_name, "Porch");
        b.findViewById(R.id.ibtn_setting_host_name).performClick();
        assertTrue(toast(b.getString(R.string.host_setting_success)));
        assertEquals("Porch", ToastUtil.bytesToString(host(BELL).getstCamList().get(0).name));
        // the camera's name is not the doorbell's: the doorbell keeps its own in the list and the store
        assertEquals("BackDoorbell", host(BELL).name);
        // Only the doorbell's own row in the local store is checked; other rows are skipped.
        for (HostDevBean h : DatabaseHelper.getInstance(b).queryDevices(0)) {
            if (h.did.equals(BELL)) assertEquals("BackDoorbell", h.name);
        }
    }

    @Test
    public void unlockTimeAndPinReachTheDoorbell() throws Exception {
        ActivityController<UnlockSettingActivity> uc = tapTo(bellSettings(), R.id.rl_host_unlock_setting, UnlockSettingActivity.class);
        UnlockSettingActivity u = uc.get();
        String seconds = u.getString(R.string.bell_setting_unlock_s);
        // The unlock time shows the doorbell's current 3 seconds before it is changed; row 4 of
        // the list must then leave 5 on the doorbell and in the label.
        assertTrue(TestSupport.waitFor(() -> ("3" + seconds).equals(text(u, R.id.tv_unlock_time)), 10000));
        u.findViewById(R.id.rl_unlock_time).performClick();
        pick(dialog(), R.id.lv_list, 4);
        assertTrue(toast(u.getString(R.string.host_setting_success)));
        assertEquals(Integer.valueOf(5), setting(BELL, "unlockTime0"));
        assertEquals("5" + seconds, text(u, R.id.tv_unlock_time));
        UnlockPwdSettingActivity p = tapTo(uc, R.id.rl_mod_pwd, UnlockPwdSettingActivity.class).get();
        // The first PIN pair differs in its last digit and must be refused; the second matches.
        typePins(p, "5678", "5679");
        assertTrue(toast(p.getString(R.string.host_setting_comfirm_err)));
        typePins(p, "5678", "5678");
        assertTrue(toast(p.getString(R.string.host_setting_success)));
        // back in the live view the door opens with the new PIN
        p.finish();
        live.resume();
        live.get().findViewById(R.id.iv_unlock).performClick();
        Dialog d = dialog();
        int[] ids = {R.id.et_input_pwd1, R.id.et_input_pwd2, R.id.et_input_pwd3, R.id.et_input_pwd4};
        // The PIN is split one digit per box, so "5678" puts 5, 6, 7 and 8 into the four boxes in
        // order.
        for (int i = 0; i < 4; i++) ((EditText) d.findViewById(ids[i])).setText("5678".substring(i, i + 1));
        d.findViewById(R.id.btn_ok).performClick();
        assertTrue(toast(p.getString(R.string.unlock_success)));
        // One accepted PIN must leave the doorbell's unlock counter at 1.
        assertEquals(Integer.valueOf(1), setting(BELL, "unlocks"));
    }

    /**
     * A doorbell screen the system starts again without its extras finishes in onCreate (the
     * system then destroys it without resuming it) instead of crashing in onResume.
     */
    @Test
    public void doorbellScreensWithoutTheirExtrasClose() throws Exception {
        // Built without an intent and only created, so each screen must already be finishing at
        // the end of onCreate.
        assertTrue(Robolectric.buildActivity(BellSettingActivity.class).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(UnlockSettingActivity.class).create().get().isFinishing());
    }

    private static void typePins(Activity a, String pin, String confirm) {
        int[] ids = {R.id.et_input_pwd1, R.id.et_input_pwd2, R.id.et_input_pwd3, R.id.et_input_pwd4,
                R.id.et_input_pwd12, R.id.et_input_pwd22, R.id.et_input_pwd32, R.id.et_input_pwd42};
        // Both entries are joined and split one character per box: "5678" and "5679" fill the
        // first four boxes with 5, 6, 7, 8 and the confirm boxes with 5, 6, 7, 9. Each entry must
        // be exactly four characters or substring throws.
        String both = pin + confirm;
        for (int i = 0; i < 8; i++) type(a, ids[i], both.substring(i, i + 1));
        a.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * The device drops while the chime screen is open: the screen marks it offline, and when the
     * device is back it logs in again (16) by itself, after which the volume goes through.
     */
    @Test
    public void chimeScreenFollowsTheConnectionAndLogsInAgain() throws Exception {
        deviceTab(ACCOUNT, HUB);
        HostSoundSettingActivity s = tapTo(settings(HUB), R.id.rl_host_sound_setting, HostSoundSettingActivity.class).get();
        // Waiting for the load dialog to close first keeps the drop from hitting the screen during
        // its first load.
        assertTrue(TestSupport.waitFor(() -> !dialog().isShowing(), 10000));
        dropAndReturn(HUB);
        s.findViewById(R.id.rl_host_sound_setting).performClick();
        pick(dialog(), R.id.lv_sound, 1);
        assertTrue(toast(s.getString(R.string.host_setting_success)));
        // Row 1 must leave volume 1 on the device, which can only happen through the new login.
        assertEquals(Integer.valueOf(1), setting(HUB, "volume0"));
    }

    /** Takes the device offline until the open screen shows it so, then back until it is logged in again. */
    private void dropAndReturn(String did) throws Exception {
        FakeDevice d = FakeDevices.get(did);
        d.setOnline(false);
        // The host row must show online 0 before the device returns, proving the app saw the drop
        // and not just a short pause.
        assertTrue("the screen never saw the device drop", TestSupport.waitFor(() -> host(did).online == 0, 30000));
        d.setOnline(true);
        // The host row must reach online 2 again by itself, with no tap from the test.
        assertTrue("the screen never logged in again", TestSupport.waitFor(() -> host(did).online == 2, 30000));
        // The latest toast is read once the wait ends, as deviceTab does after its own connection
        // wait.
        TestSupport.lastToast();
    }
}
