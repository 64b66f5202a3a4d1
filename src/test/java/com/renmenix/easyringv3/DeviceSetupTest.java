/*
 * Robolectric tests that drive the add-device screens and the device Wi-Fi screen through real
 * clicks and check what the fake devices report afterwards. Each test starts from
 * TestSupport.reset with the HostFragment connections closed. Most tests reach the add screen
 * through addScreen, which keeps the launching intent in addIntent so that a later result can be
 * replayed into MainActivity. Screens are chained with follow, and every wait is bounded by the
 * millisecond timeout passed to waitFor, so a broken path fails with an assertion message instead
 * of hanging.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.DeviceInfo;
import com.renmenix.easyringv3.util.ToastUtil;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renmenix.easyringv3.gcm.MyFirebaseMessagingService;
import com.renmenix.easyringv3.util.InputValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.device.FakeDevices;

/**
 * Finding and setting up devices from the add screen (LAN search, smart Wi-Fi, sound-wave)
 * and changing a device's Wi-Fi network. Nothing here connects DEVD, so every search finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {
    /**
     * Every test logs in as this account, so its device list decides what the device tab shows.
     */
    private static final String ACCOUNT = "a02@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String CAMERA = "DEVF000000000006F";      // a02's "00" camera
    private static final String LAN_CAMERA = "DEVD000000000004D";  // unbound, answers the LAN search
    private static final String WAVE_CAMERA = "DEVE000000000005E"; // unbound "03", answers the sound wave

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Close the static device connections as the app's exit does (a new process each test).
        HostFragment.releaseP2p();
        HostFragment.stopP2p();
    }

    // ---------------------------------------------------------------- helpers

    /** The intent the device tab opened the add screen with (its result goes back through it). */
    private Intent addIntent;

    /** Waits for the device list and opens the add screen from the device tab's toolbar menu. */
    private AddHostActivity addScreen(MainActivity main) throws Exception {
        // Tab 0 is the device tab, and rv_host is the view the helper is told to expect there.
        TestSupport.openTab(main, 0, R.id.rv_host);
        // Polls up to 15 s until the list holds at least two devices, so the toolbar is used only
        // after the account's list has loaded.
        assertTrue(TestSupport.waitFor(() -> HostFragment.hostDevices.size() >= 2, 15000));
        Toolbar toolbar = HostFragment.instance.getView().findViewById(R.id.toolbar);
        // performIdentifierAction returns false when no menu item handles the id, so this
        // assertion also proves the add action is in the menu.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add_host, 0));
        // Kept in the field so the sound-wave test can replay the add screen's result into
        // MainActivity with the same request intent.
        addIntent = TestSupport.nextStarted(5000);
        assertEquals(AddHostActivity.class.getName(), addIntent.getComponent().getClassName());
        return (AddHostActivity) TestSupport.start(addIntent);
    }

    /**
     * Takes the next started intent within 10 s and fails naming the expected class if none came.
     * It then checks the target component and starts it, and the caller casts the returned
     * Activity.
     */
    private static Activity follow(Class<?> expected) throws Exception {
        Intent next = TestSupport.nextStarted(10000);
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return TestSupport.start(next);
    }

    /**
     * Sets the text directly, with no focus change or key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * True once the most recent toast equals text, polling for up to 15 s; an earlier toast with
     * that text does not count once a newer one has replaced it.
     */
    private static boolean toast(String text) throws Exception {
        return TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()), 15000);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void lanSearchListsUnboundDeviceAndTapFillsId() throws Exception {
        AddHostActivity add = addScreen(TestSupport.loginToMain(ACCOUNT, PASSWORD));
        add.findViewById(R.id.btn_lan_search).performClick();
        ListView found = add.findViewById(R.id.lv_lan_devices);
        // Search results arrive asynchronously, so the list is polled until a row for the LAN
        // camera exists.
        assertTrue("the search found nothing", TestSupport.waitFor(() -> position(found, LAN_CAMERA) >= 0, 10000));
        // getView builds that row's view, and clicking it must copy the device id into the add
        // form's id field.
        found.getAdapter().getView(position(found, LAN_CAMERA), null, found).performClick();
        assertEquals(LAN_CAMERA, ((EditText) add.findViewById(R.id.et_add_did)).getText().toString());
    }

    /**
     * Linear scan comparing each adapter item's uid with did; every item must be a DeviceInfo or
     * the cast throws. Returns -1 when the id is absent, which the wait above treats as not found
     * yet.
     */
    private static int position(ListView list, String did) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (did.equals(((DeviceInfo) list.getAdapter().getItem(i)).getUid())) return i;
        }
        return -1;
    }

    @Test
    public void smartWifiFindsNewDeviceAndOpensAddScreenWithIt() throws Exception {
        AddHostActivity add = addScreen(TestSupport.loginToMain(ACCOUNT, PASSWORD));
        add.findViewById(R.id.tv_smart_config).performClick();
        SmartConfigActivity smart = (SmartConfigActivity) follow(SmartConfigActivity.class);
        type(smart, R.id.wifi_ssid, "HomeNet");
        type(smart, R.id.wifi_pwd, "homepass1");
        // The start click happens with the password field focused.
        shadowOf(smart).setCurrentFocus(smart.findViewById(R.id.wifi_pwd));
        smart.findViewById(R.id.start_config).performClick();
        // Success means the add screen is opened again with the found id in the "_did" extra, and
        // the new screen must show that id in its id field.
        Intent next = TestSupport.nextStarted(15000);
        assertNotNull("the search opened nothing", next);
        assertEquals(AddHostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LAN_CAMERA, next.getStringExtra("_did"));
        Activity prefilled = TestSupport.start(next);
        assertEquals(LAN_CAMERA, ((EditText) prefilled.findViewById(R.id.et_add_did)).getText().toString());
    }

    @Test
    public void soundWaveRegistersDeviceWhichIsStoredOnceAndGoesOnline() throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        // try/finally unbinds the newly registered camera on the server even when an assertion
        // fails, so it stays unbound for other tests.
        try {
            AddHostActivity add = addScreen(main);
            // the push service has handed over its token: the listed devices are subscribed
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                    .onNewToken(FirebaseMessaging.getInstance().getToken().getResult());
            // A switch value of 1 for the existing camera shows that the token handoff subscribed
            // the listed devices. The new camera is checked against the same value at the end.
            assertTrue(TestSupport.waitFor(() -> InputValidator.getInt(main, CAMERA + "_switch") == 1, 10000));
            add.findViewById(R.id.tv_voice_config).performClick();
            // Peeking does not consume the start, so follow below still finds it; the request
            // intent is kept so the result can be replayed later.
            Intent waveIntent = shadowOf(add).peekNextStartedActivityForResult().intent;
            WifiConfigOne wave = (WifiConfigOne) follow(WifiConfigOne.class);
            type(wave, R.id.et_wifi_ssid, "HomeNet");
            type(wave, R.id.et_wifi_pwd, "homepass1");
            wave.findViewById(R.id.start_wifi_config).performClick();
            // The wave screen finishes itself once the device answers; the test waits up to 20 s
            // for that.
            assertTrue("the device never answered", TestSupport.waitFor(wave::isFinishing, 20000));
            assertEquals(Activity.RESULT_OK, shadowOf(wave).getResultCode());
            Intent result = shadowOf(wave).getResultIntent();
            assertEquals(WAVE_CAMERA, result.getStringExtra("did"));
            assertEquals("03", result.getStringExtra("type"));
            // Robolectric does not pass results between activities on its own. The wave result is
            // replayed into the add screen, which must finish, and the add screen's result is then
            // replayed into MainActivity with addIntent.
            shadowOf(add).receiveResult(waveIntent, Activity.RESULT_OK, result);
            assertTrue(add.isFinishing());
            shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
            // online equal to 2 is the value this test reads as online, polled for up to 30 s.
            assertTrue("the new device never came online", TestSupport.waitFor(() -> {
                HostDevBean h = HostFragment.findHost(main, WAVE_CAMERA);
                return h != null && h.online == 2;
            }, 30000));
            // Counts the stored rows carrying the new id; exactly one means registration did not
            // insert a duplicate.
            int rows = 0;
            for (HostDevBean h : DatabaseHelper.getInstance(main).queryDevices(0)) if (h.did.equals(WAVE_CAMERA)) rows++;
            assertEquals(1, rows);
            assertTrue("the new device was not subscribed for push",
                    TestSupport.waitFor(() -> InputValidator.getInt(main, WAVE_CAMERA + "_switch") == 1, 10000));
        } finally {
            TestSupport.unbindOnServer(WAVE_CAMERA);
        }
    }

    @Test
    public void deviceWifiListsNetworksAndJoinsTheChosenOne() throws Exception {
        MainActivity main = TestSupport.loginToMain(ACCOUNT, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        assertTrue(TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(main, CAMERA);
            return h != null && h.online == 2;
        }, 30000));
        RecyclerView list = main.findViewById(R.id.rv_host);
        // indexOf would give -1 for a null host, but the wait above has already proved the host
        // exists.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, CAMERA));
        // A row's view holder exists only after RecyclerView lays it out, so it is polled before
        // the first click.
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ibtn_host_menu).performClick();
        // The menu button only reveals the row's menu; the settings button inside that menu is
        // clicked once the menu is visible.
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos).itemView
                .findViewById(R.id.ll_host_menu).getVisibility() == View.VISIBLE, 2000));
        list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.ibtn_host_setting).performClick();
        Activity settings = follow(HostSettingActivity.class);
        settings.findViewById(R.id.rl_host_wifi_setting).performClick();
        WifiSettingActivity wifi = (WifiSettingActivity) follow(WifiSettingActivity.class);
        ListView networks = wifi.findViewById(R.id.lv_wifi);
        // The fake device reports three networks, and row 1 is the one this test joins.
        assertTrue("no network list", TestSupport.waitFor(() -> networks.getAdapter().getCount() == 3, 10000));
        assertEquals("Office", ssid(networks, 1));
        // Position 1 and id 1 go to the list's item click listener, which must open the password
        // prompt read next.
        networks.performItemClick(networks.getAdapter().getView(1, null, networks), 1, 1);
        // Read right after the click, so the latest dialog is the password prompt.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.et_input_mesg)).setText("officepass");
        // Called with its result discarded just before the click whose toast is checked next.
        TestSupport.lastToast();
        ask.findViewById(R.id.tv_right).performClick();
        assertTrue(toast(wifi.getString(R.string.host_setting_success)));
        wifi.findViewById(R.id.ibtn_refresh_network).performClick();
        // After the refresh, the list is reloaded and must again hold three rows, with row 1
        // reporting status 1, the status this test reads as joined.
        assertTrue("the device did not join the network", TestSupport.waitFor(
                () -> networks.getAdapter().getCount() == 3 && ((AVIOCTRLDEFs.SWifiAp) networks.getAdapter().getItem(1)).status == 1, 10000));
    }

    /**
     * The access point's ssid is a byte array, and bytesToString turns it into the text that is
     * compared.
     */
    private static String ssid(ListView list, int i) {
        return ToastUtil.bytesToString(((AVIOCTRLDEFs.SWifiAp) list.getAdapter().getItem(i)).ssid);
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void setupScreensRefuseMissingOrShortPasswords() throws Exception {
        // The device's sound-wave setup counter is read first, so the end of the test can show
        // that refused attempts never reached the device.
        Integer setups = FakeDevices.get(WAVE_CAMERA).getSetting("soundWaveSetups");
        AddHostActivity add = addScreen(TestSupport.loginToMain(ACCOUNT, PASSWORD));
        add.findViewById(R.id.tv_smart_config).performClick();
        SmartConfigActivity smart = (SmartConfigActivity) follow(SmartConfigActivity.class);
        type(smart, R.id.wifi_ssid, "HomeNet");
        // Only the SSID is typed, so the start click must show the empty-password dialog.
        shadowOf(smart).setCurrentFocus(smart.findViewById(R.id.wifi_pwd));
        smart.findViewById(R.id.start_config).performClick();
        assertEquals(smart.getString(R.string.pwd_is_null),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        // The add screen is still alive underneath, so its voice button is clicked directly.
        add.findViewById(R.id.tv_voice_config).performClick();
        WifiConfigOne wave = (WifiConfigOne) follow(WifiConfigOne.class);
        type(wave, R.id.et_wifi_ssid, "HomeNet");
        // "short" has five characters, and the wave screen must refuse it with the overflow toast.
        type(wave, R.id.et_wifi_pwd, "short");
        TestSupport.lastToast();
        wave.findViewById(R.id.start_wifi_config).performClick();
        assertTrue(toast(wave.getString(R.string.pwd_is_overflow)));
        // No activity may start within 3 s, the wave screen must stay open, and the device counter
        // must be unchanged.
        assertNull("nothing may be found or started", TestSupport.nextStarted(3000));
        assertFalse(wave.isFinishing());
        assertEquals(setups, FakeDevices.get(WAVE_CAMERA).getSetting("soundWaveSetups"));
    }
}
