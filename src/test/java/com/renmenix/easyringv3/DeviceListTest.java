/*
 * Exercises the device tab of MainActivity against stub servers and the FakeDevices simulator.
 * setUp clears shared state and closes HostFragment's static device connections, then each test
 * logs in through deviceTab and polls HostFragment.hostDevices and each host's online field. Row
 * views come from the RecyclerView at the host's index in hostDevices, and the event tab is read
 * the same way. Server state is changed directly over form posts with did and password encrypted
 * through AesCipher, and whatever a test changes on the server or the simulator is put back in a
 * finally block so later tests see the fixture they expect. The sharing tests switch accounts
 * within one test by rerunning setUp and wiping the local device store.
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.device.FakeDevices;

/** The device tab: list, connection, wrong password, add, delete, row actions, calls, tab 1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    private static final String ACCOUNT = "a02@mail.example";
    private static final String PASSWORD = "abc123";
    private static final String CAMERA = "DEVF000000000006F";   // "00" ListCamera, IOTC
    private static final String DOORBELL = "PPCS-000004-DDDDD"; // "C1" ListDoorbell, PPCS
    private static final String NEW_CAMERA = "DEVD000000000004D"; // unbound, password 123456

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The device connections live in a static manager: close them as the app's exit does,
        // so each test connects from scratch as a new process would.
        HostFragment.releaseP2p();
        HostFragment.stopP2p();
        // RealLiveInstances is zeroed too, so a count left by an earlier test's live screen does
        // not carry over.
        RealLive00Activity.RealLiveInstances = 0;
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity deviceTab(String account) throws Exception {
        MainActivity main = TestSupport.loginToMain(account, PASSWORD);
        TestSupport.openTab(main, 0, R.id.rv_host);
        return main;
    }

    private static boolean online(String did) throws Exception {
        // Polls for up to 30 seconds; online value 2 is what these tests take as connected, while
        // 3 is the wrong-password state and 0 offline.
        return TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(null, did);
            return h != null && h.online == 2;
        }, 30000);
    }

    /** The row view of the host with this did on the device tab. */
    private static View row(Activity main, String did) throws Exception {
        RecyclerView list = main.findViewById(R.id.rv_host);
        // The row position is taken as the host's index in hostDevices, so the adapter is assumed
        // to follow that list's order; a missing host fails here with the did in the message.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, did));
        assertTrue("no row for " + did, pos >= 0);
        // Scrolling first makes the RecyclerView bind a holder for a row off screen; the wait
        // covers the layout pass before it exists.
        list.scrollToPosition(pos);
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Opens the row's menu (unless it is open) and taps one of its buttons. */
    private static void rowMenu(Activity main, String did, int button) throws Exception {
        // row is looked up again for each use because the holder may be rebound after a click; the
        // menu button is tapped only when the menu is hidden.
        if (row(main, did).findViewById(R.id.ll_host_menu).getVisibility() != View.VISIBLE) {
            row(main, did).findViewById(R.id.ibtn_host_menu).performClick();
        }
        assertTrue(TestSupport.waitFor(() -> row(main, did).findViewById(R.id.ll_host_menu).getVisibility() == View.VISIBLE, 2000));
        row(main, did).findViewById(button).performClick();
    }

    /** Opens the add screen from the device tab's toolbar menu (the add prompt shows only on an empty list). */
    private static Intent addFromMenu() throws Exception {
        // Reaches the toolbar through the fragment's static instance and runs the add item as if
        // chosen; performIdentifierAction returns true only when the item was handled.
        Toolbar toolbar = HostFragment.instance.getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add_host, 0));
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(AddHostActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static boolean toast(String text) throws Exception {
        // Matches only the most recent toast, waiting up to 15 seconds, so a test expecting
        // several toasts must wait for each in turn.
        return TestSupport.waitFor(() -> text.equals(TestSupport.lastToast()), 15000);
    }

    private static List<String> stored(Activity a) {
        List<String> dids = new ArrayList<>();
        // Reads the local device store, not the in-memory list, so tests can check both
        // separately.
        for (HostDevBean h : DatabaseHelper.getInstance(a).queryDevices(0)) dids.add(h.did);
        return dids;
    }

    /** A token of the account, as another phone logging in would get it (the app's own is then stale). */
    private static String serverLogin() throws Exception {
        return TestSupport.serverLogin(ACCOUNT, PASSWORD).getString("token");
    }

    private static String serverDevices(String token) throws Exception {
        // Queries with an empty did and type; callers search the reply text for encrypted values,
        // as the server returns them.
        return TestSupport.postForm("http://api-host.example/device/queryDevs.html", "token", token, "did", "", "type", "");
    }

    private static void serverDevicePassword(String token, String did, String pwd) throws Exception {
        // Both did and password are sent encrypted; the checks on the query reply rely on
        // AesCipher giving the same ciphertext for the same text each time.
        TestSupport.postForm("http://api-host.example/device/editDevPwd.html", "utoken", token, "did", AesCipher.encrypt(did),
                "pwd", AesCipher.encrypt(pwd));
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void emptyAccountShowsAddPromptAndItsButtonOpensAddScreen() throws Exception {
        // A stale row goes into the local store before login; logging in to an account without
        // devices must clear it, leaving store and list empty.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDevice("00", "Gone", "123456", CAMERA, 0, "false");
        MainActivity main = deviceTab("13800000001");
        assertTrue(toast(main.getString(R.string.device_list_is_empty)));
        assertTrue(stored(main).isEmpty());
        assertTrue(HostFragment.hostDevices.isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_top_menu).getVisibility());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rv_host)).getAdapter().getItemCount());
        main.findViewById(R.id.tv_add_dev).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(AddHostActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void listShowsServerDevicesOnlineAndDropsStaleRow() throws Exception {
        // A row for a device not on the account is stored first; after login only the two server
        // devices remain, so it was dropped rather than merged.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).insertDevice("00", "Gone", "123456", "DEVC000000000003C", 0, "false");
        MainActivity main = deviceTab(ACCOUNT);
        assertTrue("camera never connected", online(CAMERA));
        assertTrue("doorbell never logged in", online(DOORBELL));
        assertEquals(2, HostFragment.hostDevices.size());
        assertEquals(2, stored(main).size());
        // containsAll together with a size of 2 means exactly the camera and the doorbell.
        assertTrue(stored(main).containsAll(List.of(CAMERA, DOORBELL)));
        assertEquals("ListCamera", ((TextView) row(main, CAMERA).findViewById(R.id.tv_host_name)).getText().toString());
        assertEquals(main.getString(R.string.connstus_connected),
                ((TextView) row(main, DOORBELL).findViewById(R.id.tv_host_state)).getText().toString());
        // The add prompt hides once the list has devices.
        assertEquals(View.GONE, main.findViewById(R.id.rl_top_menu).getVisibility());
    }

    @Test
    public void restartKeepsStoredDevicesAndTakesRenameFromServer() throws Exception {
        deviceTab(ACCOUNT);
        assertTrue(online(CAMERA));
        // Renames the camera on the server with the app's own token while it runs, so only a later
        // start can pick up the new name.
        TestSupport.postForm("http://api-host.example/device/editDevName.html", "utoken", TestSupport.appToken(),
                "did", AesCipher.encrypt(CAMERA), "name", "Porch");
        try {
            // The restart repeats setUp's clearing but keeps the local store, then goes through
            // the splash screen, whose next started activity is MainActivity, started by hand.
            TestSupport.reset();
            HostFragment.releaseP2p();
            HostFragment.stopP2p();
            Robolectric.buildActivity(SplashScreenActivity.class).setup();
            MainActivity main = (MainActivity) TestSupport.start(TestSupport.nextStarted(15000));
            TestSupport.openTab(main, 0, R.id.rv_host);
            // Checked straight after the tab opens: stored devices must be listed from the local
            // store before the server's list arrives.
            assertTrue("stored devices not listed before the server answers", HostFragment.findHost(main, CAMERA) != null);
            assertTrue(TestSupport.waitFor(() -> "Porch".equals(HostFragment.findHost(main, CAMERA).name), 15000));
            assertTrue(online(CAMERA));
            assertEquals("Porch", ((TextView) row(main, CAMERA).findViewById(R.id.tv_host_name)).getText().toString());
            assertEquals(2, stored(main).size());
            // The new name must also be written back to the local store, not only shown in the
            // list.
            for (HostDevBean h : DatabaseHelper.getInstance(main).queryDevices(0)) {
                if (h.did.equals(CAMERA)) assertEquals("Porch", h.name);
            }
        } finally {
            // Set back in finally since other tests expect ListCamera on the row.
            TestSupport.postForm("http://api-host.example/device/editDevName.html", "utoken", TestSupport.appToken(),
                    "did", AesCipher.encrypt(CAMERA), "name", "ListCamera");
        }
    }

    @Test
    public void wrongPasswordAsksAgainAndSendsTheRightOneToServer() throws Exception {
        // The doorbell's password is changed under another login's token, so the app connects to
        // it with a password that no longer matches.
        serverDevicePassword(serverLogin(), DOORBELL, "wrong1");
        try {
            MainActivity main = deviceTab(ACCOUNT);
            reenterPassword(main, DOORBELL);
            // Once re-entered, the server holds the encrypted correct password; appToken is the
            // app's current token.
            assertTrue(serverDevices(TestSupport.appToken()).contains("\"pwd\":\"" + AesCipher.encrypt("123456") + "\""));
        } finally {
            serverDevicePassword(TestSupport.appToken(), DOORBELL, "123456");
        }
    }

    /** Waits for the wrong-password state, taps the row, tries an empty and then the right password. */
    private static void reenterPassword(MainActivity main, String did) throws Exception {
        assertTrue("wrong password never shown", TestSupport.waitFor(
                () -> HostFragment.findHost(main, did) != null && HostFragment.findHost(main, did).online == 3, 30000));
        // Tapping the snapshot of a host in the wrong-password state opens the password prompt
        // instead of live view.
        row(main, did).findViewById(R.id.iv_host_snapshot).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.host_input_correct_pwd), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        TestSupport.lastToast();
        // An empty entry is refused first with login_pwd_empt, then the right password is typed
        // into the same dialog.
        ask.findViewById(R.id.tv_right).performClick();
        assertTrue(toast(main.getString(R.string.login_pwd_empt)));
        ((EditText) ask.findViewById(R.id.et_input_mesg)).setText("123456");
        ask.findViewById(R.id.tv_right).performClick();
        // Success needs both the connected state and the setting-success toast.
        assertTrue("the right password did not connect", online(did));
        assertTrue(toast(main.getString(R.string.host_setting_success)));
    }

    /**
     * An IOTC camera refuses the connection itself (not the login 16 over an open one, as the
     * doorbell does), so the corrected password must open a new connection.
     */
    @Test
    public void wrongPasswordOfCameraReconnectsWithTheRightOne() throws Exception {
        serverDevicePassword(serverLogin(), CAMERA, "wrong1");
        try {
            reenterPassword(deviceTab(ACCOUNT), CAMERA);
            // The wrong password must no longer be on the server, checked by its ciphertext as the
            // reply holds it.
            assertFalse(serverDevices(TestSupport.appToken()).contains(AesCipher.encrypt("wrong1")));
        } finally {
            serverDevicePassword(TestSupport.appToken(), CAMERA, "123456");
        }
    }

    @Test
    public void addByIdRegistersDeviceAndItGoesOnline() throws Exception {
        MainActivity main = deviceTab(ACCOUNT);
        assertTrue(online(CAMERA));
        try {
            Intent next = addFromMenu();
            AddHostActivity add = (AddHostActivity) TestSupport.start(next);
            ((EditText) add.findViewById(R.id.et_add_did)).setText(NEW_CAMERA);
            ((EditText) add.findViewById(R.id.et_add_pwd)).setText("123456");
            add.findViewById(R.id.btn_add_host).performClick();
            // The add screen finishes with RESULT_OK once the server accepts the device.
            assertTrue("add screen never finished", TestSupport.waitFor(add::isFinishing, 15000));
            assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
            // Robolectric passes no results between activities, so the result is handed to main
            // with the same intent, as it would arrive on return.
            shadowOf(main).receiveResult(next, Activity.RESULT_OK, null);
            assertTrue("new device never online", online(NEW_CAMERA));
            assertTrue(stored(main).contains(NEW_CAMERA));
        } finally {
            // Unbinds in finally so NEW_CAMERA is unbound again for the other tests that add or
            // bind it.
            TestSupport.unbindOnServer(NEW_CAMERA);
        }
    }

    @Test
    public void deleteConfirmedRemovesDeviceFromServerStoreAndList() throws Exception {
        String token = serverLogin();
        // Bound under another login before the app logs in, so it comes in with the server's
        // device list.
        TestSupport.bindOnServer(token, NEW_CAMERA, "Spare");
        try {
            MainActivity main = deviceTab(ACCOUNT);
            assertTrue(TestSupport.waitFor(() -> HostFragment.findHost(main, NEW_CAMERA) != null, 15000));
            rowMenu(main, NEW_CAMERA, R.id.ibtn_host_delete);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.host_delete_dev), ((TextView) confirm.findViewById(R.id.tv_mesg)).getText().toString());
            TestSupport.lastToast();
            // The right button of the delete confirmation confirms.
            confirm.findViewById(R.id.tv_right).performClick();
            assertTrue(toast(main.getString(R.string.door_removed_success)));
            assertNull(HostFragment.findHost(main, NEW_CAMERA));
            assertFalse(stored(main).contains(NEW_CAMERA));
            // The device is gone from the server too, while the camera stays stored, so only that
            // one row was removed.
            assertFalse(serverDevices(TestSupport.appToken()).contains(AesCipher.encrypt(NEW_CAMERA)));
            assertTrue(stored(main).contains(CAMERA));
        } finally {
            TestSupport.unbindOnServer(NEW_CAMERA);
        }
    }

    @Test
    public void callFromDoorbellOpensLiveViewOfThatCamera() throws Exception {
        MainActivity main = deviceTab(ACCOUNT);
        // Waits for the doorbell online with two cameras listed, since the call names a camera by
        // index.
        assertTrue(TestSupport.waitFor(() -> online(DOORBELL) && HostFragment.findHost(main, DOORBELL).getstCamList().size() == 2, 30000));
        // A call on index 1 must open live view of the second camera, Camera2, with pushflag set
        // and dsIndex 1.
        FakeDevices.get(DOORBELL).notifyCall(1);
        Intent call = TestSupport.nextStarted(10000);
        assertNotNull("the call opened nothing", call);
        assertEquals(RealLive00Activity.class.getName(), call.getComponent().getClassName());
        assertEquals(DOORBELL, call.getStringExtra("did"));
        assertEquals("Camera2", call.getStringExtra("devName"));
        assertTrue(call.getBooleanExtra("pushflag", false));
        assertEquals(1, call.getIntExtra("dsIndex", -1));
    }

    @Test
    public void rowOpensLiveViewSettingsAndShare() throws Exception {
        MainActivity main = deviceTab(ACCOUNT);
        assertTrue(TestSupport.waitFor(() -> online(DOORBELL) && HostFragment.findHost(main, DOORBELL).getstCamList().size() == 2, 30000));
        // The snapshot opens live view; the menu buttons open settings with dev_type and sharing
        // with the host's remoteid.
        row(main, DOORBELL).findViewById(R.id.iv_host_snapshot).performClick();
        Intent live = TestSupport.nextStarted(5000);
        assertEquals(RealLive00Activity.class.getName(), live.getComponent().getClassName());
        assertEquals(DOORBELL, live.getStringExtra("_did"));
        assertEquals("ListDoorbell", live.getStringExtra("hostName"));
        rowMenu(main, DOORBELL, R.id.ibtn_host_setting);
        Intent setting = TestSupport.nextStarted(5000);
        assertEquals(HostSettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(DOORBELL, setting.getStringExtra("_did"));
        assertEquals("ListDoorbell", setting.getStringExtra("hostName"));
        assertEquals("C1", setting.getStringExtra("dev_type"));
        rowMenu(main, DOORBELL, R.id.ibtn_host_share);
        Intent share = TestSupport.nextStarted(5000);
        assertEquals(HostFragment.findHost(main, DOORBELL).remoteid, share.getIntExtra("deviceId", -1));
        Activity shareScreen = TestSupport.start(share);
        assertEquals(DOORBELL, ((TextView) shareScreen.findViewById(R.id.tv_share_did)).getText().toString());
    }

    // ---------------------------------------------------------------- sharing with a friend

    private static final String FRIEND = "a15@mail.example";   // "Friend15", no devices of its own

    /** The account logs in on a phone of its own (nothing of the last account kept) and shows its device tab. */
    private MainActivity deviceTabOnOwnPhone(String account) throws Exception {
        // setUp is run again to clear shared state as a new process would, and deleteAllDevices
        // empties the local store so the previous account's devices are not shown.
        setUp();
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAllDevices();
        return deviceTab(account);
    }

    /** The owner's share screen of CAMERA, opened from its row, once it lists the friend; returns the friend's row. */
    private View friendOnShareScreen() throws Exception {
        MainActivity main = deviceTabOnOwnPhone(ACCOUNT);
        assertTrue(TestSupport.waitFor(() -> HostFragment.findHost(main, CAMERA) != null, 15000));
        rowMenu(main, CAMERA, R.id.ibtn_host_share);
        Activity share = TestSupport.start(TestSupport.nextStarted(5000));
        RecyclerView friends = share.findViewById(R.id.rv_share_friends);
        // Waits until exactly one friend is listed and its holder is bound.
        assertTrue("no friend listed", TestSupport.waitFor(() -> friends.getAdapter().getItemCount() == 1
                && friends.findViewHolderForAdapterPosition(0) != null, 15000));
        View row = friends.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Friend15", ((TextView) row.findViewById(R.id.tvCity)).getText().toString());
        return row;
    }

    private static boolean sharedState(View row, int visibility) throws Exception {
        return TestSupport.waitFor(() -> row.findViewById(R.id.tv_share_state).getVisibility() == visibility, 15000);
    }

    @Test
    public void sharedDeviceShowsInTheFriendsListUntilTheShareStops() throws Exception {
        // Makes the friend on the server first so the owner's share screen lists it.
        TestSupport.befriendOnServer(ACCOUNT, "Friend15", FRIEND, "Devices");
        View row = friendOnShareScreen();
        assertEquals(View.GONE, row.findViewById(R.id.tv_share_state).getVisibility());
        // Tapping the friend's row toggles sharing; the shared label's visibility is the state
        // read back.
        row.findViewById(R.id.content).performClick();
        assertTrue("not shown as shared", sharedState(row, View.VISIBLE));

        MainActivity friend = deviceTabOnOwnPhone(FRIEND);
        // On the friend's phone the camera arrives marked isShareDevice and its row shows the
        // shared label.
        assertTrue("the friend does not get the device", TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(friend, CAMERA);
            return h != null && h.isShareDevice;
        }, 15000));
        assertEquals(View.VISIBLE, row(friend, CAMERA).findViewById(R.id.tv_host_share).getVisibility());
        // A friend's share button only shows share_device_notice; no activity started within 500
        // ms confirms it opens nothing.
        rowMenu(friend, CAMERA, R.id.ibtn_host_share);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg);
        assertEquals(friend.getString(R.string.share_device_notice), notice.getText().toString());
        assertNull(TestSupport.nextStarted(500));

        View again = friendOnShareScreen();
        // The share survived the switch of accounts; a second tap turns it off.
        assertTrue("the share is not shown", sharedState(again, View.VISIBLE));
        again.findViewById(R.id.content).performClick();
        assertTrue("still shown as shared", sharedState(again, View.GONE));

        MainActivity later = deviceTabOnOwnPhone(FRIEND);
        // With the share stopped the friend's list is empty again.
        assertTrue(toast(later.getString(R.string.device_list_is_empty)));
        assertNull(HostFragment.findHost(later, CAMERA));
    }

    @Test
    public void eventTabRowOpensEventsOfOnlineHost() throws Exception {
        MainActivity main = deviceTab(ACCOUNT);
        assertTrue(online(CAMERA));
        TestSupport.openTab(main, 1, R.id.rv_photos);
        RecyclerView list = main.findViewById(R.id.rv_photos);
        // Event tab rows take the same position as in hostDevices.
        int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, CAMERA));
        assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
        View item = list.findViewHolderForAdapterPosition(pos).itemView;
        assertEquals(CAMERA, ((TextView) item.findViewById(R.id.tv_dev_did)).getText().toString());
        item.findViewById(R.id.rl_index_content).performClick();
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(EventList00Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(CAMERA, next.getStringExtra("_did"));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void hostNotOnlineOpensNothingFromEitherTab() throws Exception {
        // The camera is taken offline in the simulator; finally puts it back so later tests find
        // it online.
        FakeDevices.get(CAMERA).setOnline(false);
        try {
            MainActivity main = deviceTab(ACCOUNT);
            assertTrue(online(DOORBELL));
            // online 0 is the disconnected state, shown on the row as connstus_disconnect.
            assertTrue(TestSupport.waitFor(() -> HostFragment.findHost(main, CAMERA).online == 0, 15000));
            String offline = main.getString(R.string.connstus_disconnect);
            assertEquals(offline, ((TextView) row(main, CAMERA).findViewById(R.id.tv_host_state)).getText().toString());
            TestSupport.lastToast();
            // Settings from the row menu and the event-tab row both toast the disconnected text
            // instead of opening a screen.
            rowMenu(main, CAMERA, R.id.ibtn_host_setting);
            assertTrue(toast(offline));
            TestSupport.openTab(main, 1, R.id.rv_photos);
            RecyclerView list = main.findViewById(R.id.rv_photos);
            int pos = HostFragment.hostDevices.indexOf(HostFragment.findHost(main, CAMERA));
            assertTrue(TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null, 5000));
            list.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.rl_index_content).performClick();
            assertTrue(toast(offline));
            assertNull(TestSupport.nextStarted(500));
        } finally {
            FakeDevices.get(CAMERA).setOnline(true);
        }
    }

    @Test
    public void previewOfHostWithoutCamerasShowsHint() throws Exception {
        // The simulator keeps no cameras for CAMERA, so the host connects with an empty camera
        // list.
        FakeDevices.get(CAMERA).keepCameras(0);
        MainActivity main = deviceTab(ACCOUNT);
        assertTrue(online(CAMERA));
        assertEquals(0, HostFragment.findHost(main, CAMERA).getstCamList().size());
        // Previewing a host without cameras shows host_no_doorbell in a dialog rather than
        // starting live view.
        row(main, CAMERA).findViewById(R.id.iv_host_snapshot).performClick();
        assertEquals(main.getString(R.string.host_no_doorbell),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        assertNull(TestSupport.nextStarted(500));
    }

    @Test
    public void addRefusesListedUnknownAndForeignIds() throws Exception {
        MainActivity main = deviceTab(ACCOUNT);
        // Waits for both devices so CAMERA is listed before it is offered again.
        assertTrue(TestSupport.waitFor(() -> HostFragment.hostDevices.size() == 2, 15000));
        AddHostActivity add = (AddHostActivity) TestSupport.start(addFromMenu());
        // Each case pairs an id with its expected toast: one already on this account, one unknown
        // to the server and one for which uid_has_been_bind is expected.
        String[][] cases = {
                {CAMERA, add.getString(R.string.uid_has_been_added)},
                {"DEVZ000000000099Z", add.getString(R.string.did_invalid)},
                {"DEVA000000000001A", add.getString(R.string.uid_has_been_bind)}};
        ((EditText) add.findViewById(R.id.et_add_pwd)).setText("123456");
        for (String[] c : cases) {
            TestSupport.lastToast();
            ((EditText) add.findViewById(R.id.et_add_did)).setText(c[0]);
            add.findViewById(R.id.btn_add_host).performClick();
            assertTrue(c[0], toast(c[1]));
        }
        // No case finishes the add screen, and the last id did not get bound to this account on
        // the server.
        assertFalse(add.isFinishing());
        assertFalse(serverDevices(TestSupport.appToken()).contains(AesCipher.encrypt("DEVA000000000001A")));
    }
}
