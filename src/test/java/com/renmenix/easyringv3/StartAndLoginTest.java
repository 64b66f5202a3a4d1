/*
 * Drives the app under Robolectric from the splash screen through login, the main screen, logout
 * and exit against the stub back end, checking the stored token, the device table and the screens
 * the app asks to start. Every case starts from setUp's reset of the app's statics. startSplash
 * and loginToMain chain TestSupport helpers: each waits on the main looper for the app's next
 * started intent, then starts that activity as the system would. logout opens the fifth tab and
 * confirms the dialog that its button shows.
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
import android.view.KeyEvent;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The start, the login, the main screen, logout and exit, with the stub back end. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {
    /**
     * loginToMain throws unless these credentials open the main screen, so every case built on it
     * needs the stub back end to accept them.
     */
    private static final String ACCOUNT = "tester2@mail.example";
    private static final String PASSWORD = "abc123";
    /**
     * The camera whose connection threads the logout case watches; the rejected-token case also
     * seeds this id as a stored device.
     */
    private static final String CAMERA = "DEVA000000000001A";  // IOTC family: a CameraStream

    @Before
    public void setUp() throws Exception {
        // Drops the DatabaseHelper singleton, the static host list and any held toast, so one case
        // cannot see what an earlier case left.
        TestSupport.reset();
    }

    private Activity startSplash() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The splash decides where to go after work on the looper, so this polls for up to 15 s
        // and ignores intents for other packages.
        Intent next = TestSupport.nextStarted(15000);
        assertNotNull("the splash opened nothing", next);
        return TestSupport.start(next);
    }

    private LoginActivity typeLogin(String account, String password) {
        return TestSupport.typeLogin(account, password);
    }

    private MainActivity loginToMain() throws Exception {
        return TestSupport.loginToMain(ACCOUNT, PASSWORD);
    }

    @Test
    public void startWithoutTokenShowsLogin() throws Exception {
        assertTrue(startSplash() instanceof LoginActivity);
    }

    @Test
    public void loginStoresTokenAndOpensMainWithFiveTabs() throws Exception {
        MainActivity main = loginToMain();
        // A successful login must leave a non-empty token in preferences, which a later splash
        // start reads.
        assertFalse(CommUtil.getStringPref(main, "token").isEmpty());
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(5, tabs.getTabCount());
        // Index 4 is the fifth and last tab; its custom view must show the tab_me label, and
        // logout uses this same tab.
        assertEquals(main.getString(R.string.tab_me),
                ((TextView) tabs.getTabAt(4).getCustomView().findViewById(R.id.tab_item_txt)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsInvalidMessage() throws Exception {
        LoginActivity login = typeLogin(ACCOUNT, "wrong1");
        assertTrue(TestSupport.waitFor(() -> login.getString(R.string.user_name_or_password_invalid).equals(TestSupport.lastToast()), 15000));
        // The token preference reads as "" when nothing was ever stored, so a failed login must
        // not write one.
        assertEquals("", CommUtil.getStringPref(login, "token"));
        // A timeout of 0 idles the looper once and checks only the intents that are already
        // queued.
        assertNull(TestSupport.nextStarted(0));
    }

    @Test
    public void malformedFieldsShowTheRuleAndSendNothing() throws Exception {
        // An account that breaks the rule shows a dialog with the rule text in tv_mesg.
        LoginActivity login = typeLogin("not-an-account", PASSWORD);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertNotNull(hint);
        assertEquals(login.getString(R.string.login_account_rule),
                ((TextView) hint.findViewById(R.id.tv_mesg)).getText().toString());
        // Dismissed so that the next getLatestDialog returns the dialog for the short password.
        hint.dismiss();
        typeLogin(ACCOUNT, "123");
        assertEquals(login.getString(R.string.host_setting_pwd_rule),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_mesg)).getText().toString());
        // Waiting a full second shows that neither bad field led to a request that opened a
        // screen.
        assertNull(TestSupport.nextStarted(1000));
        assertEquals("", CommUtil.getStringPref(login, "token"));
    }

    @Test
    public void storedTokenTheServerAcceptsOpensMain() throws Exception {
        MainActivity first = loginToMain();
        String token = CommUtil.getStringPref(first, "token");
        // Clears statics but keeps preferences, so the splash meets the stored token as on a fresh
        // process start.
        TestSupport.reset();
        Activity next = startSplash();
        assertTrue(next instanceof MainActivity);
        assertEquals(token, CommUtil.getStringPref(next, "token"));
    }

    @Test
    public void storedTokenTheServerRejectsClearsTokenAndDevices() throws Exception {
        CommUtil.setStringPref(RuntimeEnvironment.getApplication(), "token", "no-such-token");
        DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertDevice("00", "Old", "123456", "DEVA000000000001A", 0, "false");
        assertTrue(startSplash() instanceof LoginActivity);
        assertEquals("", CommUtil.getStringPref(RuntimeEnvironment.getApplication(), "token"));
        assertEquals(0, db.queryDevices(0).size());
    }

    @Test
    public void logoutFromMeTabClearsTokenAndDevices() throws Exception {
        MainActivity main = loginToMain();
        DatabaseHelper db = DatabaseHelper.getInstance(main);
        // Waits for the six devices that the login loads; otherwise the empty-table check after
        // logout could pass before anything was stored.
        assertTrue("device list never loaded", TestSupport.waitFor(() -> db.queryDevices(0).size() == 6, 15000));
        logout(main);
        Intent next = TestSupport.nextStarted(5000);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", CommUtil.getStringPref(main, "token"));
        assertEquals(0, db.queryDevices(0).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutEndsTheThreadsOfACameraConnection() throws Exception {
        TestSupport.resetDevices();   // connections as in a new process, whatever an earlier logout left
        MainActivity main = loginToMain();
        // online 2 marks a logged-in host; a camera connection can take up to 30 s.
        assertTrue("camera never connected", TestSupport.waitFor(() -> {
            HostDevBean h = HostFragment.findHost(main, CAMERA);
            return h != null && h.online == 2;
        }, 30000));
        IpCamPlayer camera = DeviceConnectionManager.getInstance().findConnection(CAMERA);
        // Both threads are read before logout, so the joins below wait on the threads that were
        // running during the session.
        Thread commands = thread(camera, "audioThread");
        Thread replies = thread(camera, "sendThread");
        logout(main);
        // Each join waits at most 5 s; a thread still alive after that fails the case.
        commands.join(5000);
        replies.join(5000);
        assertFalse("the command sender still runs", commands.isAlive());
        assertFalse("the reply reader still runs", replies.isAlive());
    }

    /** Logs out from the "me" tab and confirms. */
    private static void logout(MainActivity main) throws Exception {
        // Waits up to 5 s for tab 4's page to contain the logout button before clicking it.
        TestSupport.openTab(main, 4, R.id.btn_logout);
        main.findViewById(R.id.btn_logout).performClick();
        // tv_right is the dialog's confirming button; the exit case presses the same id.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
    }

    /** One of a connection's threads, which the connection keeps to itself. */
    private static Thread thread(IpCamPlayer connection, String name) throws Exception {
        // getDeclaredField throws if the field is absent, and the cast fails if the field does not
        // hold a Thread.
        java.lang.reflect.Field field = IpCamPlayer.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Thread) field.get(connection);
    }

    @Test
    public void backOnMainAsksThenCloses() throws Exception {
        MainActivity main = loginToMain();
        // Calls onKeyDown directly, so only the key-down handling runs.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_app), ((TextView) exit.findViewById(R.id.tv_mesg)).getText().toString());
        // The first Back press only shows the exit question and does not close the screen.
        assertFalse(main.isFinishing());
        exit.findViewById(R.id.tv_right).performClick();
        assertTrue(main.isFinishing());
        // Confirming the exit also empties the static host list that the notify fragment keeps.
        assertTrue(com.renmenix.easyringv3.notify.HostFragment.hostDevices.isEmpty());
    }
}
