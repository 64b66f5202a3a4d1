/*
 * Drives the app's account screens end to end under Robolectric against a stub server, by typing
 * into views, tapping them and following the intents they start through TestSupport. Verification
 * codes come from the server's log file, keyed by account and a request type, rather than from a
 * real message. New phone numbers, addresses and nicknames all draw on one shared serial, so each
 * call gets a value not handed out before. A child screen's result is passed back by hand, and
 * only after the child has finished.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenix.easyringv3.commutil.CommUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register, forgotten password, the "me" tab (profile, nickname, phone and e-mail,
 * password, delete, language, about, update check), feedback and third-party sign-in, against the
 * stub back end. Tests that change a password, a phone number or an address, or delete, register
 * a new account first; 13800000007 (read only) and a07@mail.example (nickname changes) are this
 * area's own accounts and keep their passwords.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The read-only account, which already exists on the stub server; tests may log in with it but
     * never change it.
     */
    private static final String PHONE = "13800000007";
    /**
     * The account whose nickname tests rename; its password is never changed.
     */
    private static final String MAIL = "a07@mail.example";
    private static final String PASSWORD = "abc123";
    /**
     * A path relative to the working directory; code() polls this file for the verification codes
     * the server writes.
     */
    private static final Path SERVER_LOG = Paths.get("target/stub-server.log");
    /**
     * Seeded from the clock so that separate runs start far apart, then incremented by every
     * freshPhone, freshMail and nickname call. It is static, so the tests of one run never share a
     * value.
     */
    private static long serial = System.currentTimeMillis() % 100000000L;

    /**
     * login, registerIntent and register are set by openRegister() and read afterwards, so a test
     * can hand the register screen's result back to the login screen under it.
     */
    private LoginActivity login;
    private Intent registerIntent;
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a test never begins with state a previous one left behind.
        TestSupport.reset();
    }

    private static String freshPhone() {
        // The modulo keeps the serial to eight digits, so the number is always eleven characters;
        // serial 12345 gives "13900012345", and the next call gives "13900012346".
        return String.format("139%08d", serial++ % 100000000L);
    }

    private static String freshMail() {
        return "t08n" + (serial++) + "@mail.example";
    }

    private static String text(Activity a, int id) {
        // Reads a view's text as a plain String; it throws if the id is not a TextView on this
        // activity.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps a view; a toast shown before has gone by then (the app's toast helper holds one at a time). */
    private static void click(Activity a, int id) {
        // Reads the last toast before the tap, as the comment above describes, so a wait after the
        // tap is not met by an older toast.
        TestSupport.lastToast();
        a.findViewById(id).performClick();
    }

    private static void menu(Activity a, int id) {
        // Same toast handling as click(), but for an options-menu item, which is tapped through
        // the activity's shadow.
        TestSupport.lastToast();
        shadowOf(a).clickMenuItem(id);
    }

    private static LoginActivity typeLogin(String account, String password) {
        // Same toast handling before TestSupport types the credentials on a new login screen.
        TestSupport.lastToast();
        return TestSupport.typeLogin(account, password);
    }

    private static String token() {
        // The saved login token; tests expect it to be non-empty after registering and empty after
        // a delete or a failed sign-in.
        return CommUtil.getStringPref(RuntimeEnvironment.getApplication(), "token");
    }

    private static void awaitToast(Activity a, int stringId) throws Exception {
        String want = a.getString(stringId);
        // Polls for up to 15 seconds until the last toast equals the string resource's text in the
        // activity's current language.
        assertTrue("no toast " + want, TestSupport.waitFor(() -> want.equals(TestSupport.lastToast()), 15000));
    }

    /** The message of the dialog showing now (HintDialog, MessageDialog). */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog was ever shown or the latest one has been closed, so a stale,
        // dismissed dialog is never read.
        assertTrue("no dialog showing", d != null && d.isShowing());
        return ((TextView) d.findViewById(R.id.tv_mesg)).getText().toString();
    }

    /** Waits until no dialog (the app's loading dialog) is showing any more. */
    private static void awaitNoDialog() throws Exception {
        // Also passes when no dialog was ever shown. Tests call it before their next tap, so the
        // tap is not made while the loading dialog covers the screen.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing(), 15000));
    }

    /** The code the server wrote to its log for this account and request type (the SMS / mail stand-in). */
    private static String code(String account, String type) throws Exception {
        // Pattern.quote keeps the dots in an address literal; the one group captures the six
        // digits that follow "code=".
        Pattern p = Pattern.compile("\\[VFCODE\\] to=" + Pattern.quote(account) + " type=" + type + " sid=\\S+ code=(\\d{6})");
        // The array is a holder the lambda can write to, since a local variable used in a lambda
        // must be effectively final.
        String[] found = new String[1];
        assertTrue("no code for " + account, TestSupport.waitFor(() -> {
            // The whole log is reread on every poll. ISO-8859-1 maps every byte to a character, so
            // a line in any encoding can be read without a decoding error.
            for (String line : Files.readAllLines(SERVER_LOG, StandardCharsets.ISO_8859_1)) {
                Matcher m = p.matcher(line);
                // The loop keeps the last match, not the first, so when codes are asked for again
                // for the same account and type, the newest one is returned.
                if (m.find()) found[0] = m.group(1);
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }

    private static Activity startNext(Class<?> expected) throws Exception {
        // Waits up to 15 seconds for the next started intent; a null means nothing was started in
        // that time.
        Intent next = TestSupport.nextStarted(15000);
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        // The class name is compared before starting, so a wrong screen fails here with both names
        // rather than failing later on a cast.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return TestSupport.start(next);
    }

    /** Opens the register screen from a new login screen (the link under the login button). */
    private void openRegister() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The link under the login button; the login screen itself stays open.
        click(login, R.id.tv_mesg2);
        registerIntent = TestSupport.nextStarted(5000);
        register = (RegisterActivity) TestSupport.start(registerIntent);
    }

    /** Registers a new account through the login and register screens; returns the main screen it opens. */
    private MainActivity register(String account, String password) throws Exception {
        openRegister();
        type(register, R.id.et_login_name, account);
        // The code is asked for first, and the log is read only after the sent toast. The password
        // and code are then typed, and the agreement box is ticked once before registering.
        click(register, R.id.btn_get_vfcode);
        awaitToast(register, R.string.verification_code_sended);
        type(register, R.id.et_login_pwd, password);
        // Request type "0" is the one the register screen writes to the log.
        type(register, R.id.et_vfcode, code(account, "0"));
        click(register, R.id.iv_check);
        click(register, R.id.btn_reg);
        return (MainActivity) startNext(MainActivity.class);
    }

    /** Logs out from the "me" tab and returns the login screen that opens. */
    private LoginActivity logout(MainActivity main) throws Exception {
        // Tab 4 is the "me" tab; openTab is given the logout button so that view is there before
        // it is tapped.
        TestSupport.openTab(main, 4, R.id.btn_logout);
        click(main, R.id.btn_logout);
        // tv_right is the confirming button of the logout question.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        return (LoginActivity) startNext(LoginActivity.class);
    }

    /** Opens a row of the "me" tab; returns the intent it started (for its result) and the screen. */
    private Activity openRow(MainActivity main, int rowId, Intent[] started) throws Exception {
        TestSupport.openTab(main, 4, rowId);
        click(main, rowId);
        // The started intent is returned through the array, because passResult later needs that
        // same intent to deliver the child's result.
        started[0] = TestSupport.nextStarted(5000);
        assertNotNull(started[0]);
        return TestSupport.start(started[0]);
    }

    private static void passResult(MainActivity main, Intent started, Activity child) throws Exception {
        // The child finishes only after its own round trip to the server, so the wait comes before
        // its result code and intent are read.
        assertTrue(TestSupport.waitFor(child::isFinishing, 15000));
        // The child's result is handed to the main screen by hand, as if answering the intent the
        // row started.
        shadowOf(main).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---------------------------------------------------------------- register

    @Test
    public void registerWithCodeLogsInAndClosesLogin() throws Exception {
        String phone = freshPhone();
        MainActivity main = register(phone, PASSWORD);
        // A non-empty token and the stored user name show the app logged in on its own after
        // registering.
        assertFalse(token().isEmpty());
        assertEquals(phone, CommUtil.getStringPref(main, "user_name"));
        assertTrue(register.isFinishing());
        // the login screen under it closes on the register screen's result
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Delivering the register screen's RESULT_OK must close the login screen below it.
        shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        TestSupport.openTab(main, 4, R.id.tv_phone_number);
        assertEquals(phone, text(main, R.id.tv_phone_number));
        // the account is on the server
        TestSupport.loginToMain(phone, PASSWORD);
    }

    /**
     * Checks each refusal in one session on the same register screen, in turn: an existing
     * account, a wrong code, a short password and an unticked agreement.
     */
    @Test
    public void registerRefusesExistingAccountWrongCodeShortPasswordAndNoAgreement() throws Exception {
        openRegister();
        type(register, R.id.et_login_name, PHONE);
        click(register, R.id.btn_get_vfcode);
        // PHONE already exists, so asking for a code is refused before any code is sent.
        awaitToast(register, R.string.the_user_has_been_existed);

        String phone = freshPhone();
        type(register, R.id.et_login_name, phone);
        click(register, R.id.btn_get_vfcode);
        awaitToast(register, R.string.verification_code_sended);
        String code = code(phone, "0");
        type(register, R.id.et_login_pwd, PASSWORD);
        // Picks whichever of two fixed codes differs from the real one, so the typed code is
        // always wrong: a real code of "000000" gets "111111", and any other gets "000000".
        type(register, R.id.et_vfcode, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.iv_check);
        click(register, R.id.btn_reg);
        awaitToast(register, R.string.verification_code_error);

        type(register, R.id.et_vfcode, code);
        // A five-character password is refused with the rule dialog, while PASSWORD, six
        // characters, is accepted below.
        type(register, R.id.et_login_pwd, "12345");
        click(register, R.id.btn_reg);
        assertEquals(register.getString(R.string.host_setting_pwd_rule), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        type(register, R.id.et_login_pwd, PASSWORD);
        // The box was ticked at the earlier attempt, so this second tap unticks it, and
        // registering stops at the agreement notice.
        click(register, R.id.iv_check);
        click(register, R.id.btn_reg);
        assertEquals(register.getString(R.string.register_notice), dialogText());

        // Neither refusal may start another screen or close this one.
        assertNull(TestSupport.nextStarted(1000));
        assertFalse(register.isFinishing());
        // no account was made
        LoginActivity again = typeLogin(phone, PASSWORD);
        // A login attempt with the unused number shows that no account was made on the server.
        awaitToast(again, R.string.user_name_or_password_invalid);
    }

    // ---------------------------------------------------------------- forgotten password

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String phone = freshPhone();
        LoginActivity start = logout(register(phone, PASSWORD));
        click(start, R.id.tv_forget_pwd);
        ForgetPWDActivity forget = (ForgetPWDActivity) startNext(ForgetPWDActivity.class);
        type(forget, R.id.et_account, phone);
        click(forget, R.id.btn_get_vfcode);
        awaitToast(forget, R.string.verification_code_sended);
        // Request type "1" is the one the forgotten-password screen writes to the log.
        type(forget, R.id.et_vfcode_in, code(phone, "1"));
        type(forget, R.id.et_login_pwd, "newpw1");
        click(forget, R.id.btn_next);
        awaitToast(forget, R.string.pwd_change_succes);
        assertTrue(forget.isFinishing());

        // The old password must now fail, while the new one logs in.
        LoginActivity old = typeLogin(phone, PASSWORD);
        awaitToast(old, R.string.user_name_or_password_invalid);
        TestSupport.loginToMain(phone, "newpw1");
    }

    // ---------------------------------------------------------------- the "me" tab

    @Test
    public void meTabShowsTheLoggedInUser() throws Exception {
        MainActivity main = TestSupport.loginToMain(PHONE, PASSWORD);
        TestSupport.openTab(main, 4, R.id.tv_nick_name);
        // The nickname and the unbound e-mail label are the read-only account's data on the stub
        // server.
        assertEquals("Account7", text(main, R.id.tv_nick_name));
        assertEquals(PHONE, text(main, R.id.tv_phone_number));
        assertEquals(main.getString(R.string.unbind), text(main, R.id.tv_email));
    }

    @Test
    public void nicknameChangeIsSavedAndShown() throws Exception {
        MainActivity main = TestSupport.loginToMain(MAIL, PASSWORD);
        Intent[] started = new Intent[1];
        NickNameChangeActivity edit = (NickNameChangeActivity) openRow(main, R.id.rl_nike_name, started);
        // The edit screen starts with the nickname the tab shows.
        assertEquals(text(main, R.id.tv_nick_name), text(edit, R.id.et_nick_name));
        // The serial makes the nickname differ from any earlier run, so the checks can't pass on a
        // name saved before.
        String name = "Nick" + (serial++ % 100000);
        type(edit, R.id.et_nick_name, name);
        menu(edit, R.id.action_ok);
        passResult(main, started[0], edit);
        assertEquals(name, text(main, R.id.tv_nick_name));

        // A fresh login reloads the profile, so the name is shown to have been stored on the
        // server, not only in the view.
        MainActivity again = TestSupport.loginToMain(MAIL, PASSWORD);
        TestSupport.openTab(again, 4, R.id.tv_nick_name);
        assertEquals(name, text(again, R.id.tv_nick_name));
    }

    @Test
    public void nicknameRulesAreCheckedBeforeSending() throws Exception {
        MainActivity main = TestSupport.loginToMain(MAIL, PASSWORD);
        NickNameChangeActivity edit = (NickNameChangeActivity) openRow(main, R.id.rl_nike_name, new Intent[1]);
        // Only blanks count as empty.
        type(edit, R.id.et_nick_name, "   ");
        menu(edit, R.id.action_ok);
        awaitToast(edit, R.string.nick_name_empt);
        // Twenty-one letters, which must exceed the length limit.
        type(edit, R.id.et_nick_name, "abcdefghijklmnopqrstu");
        menu(edit, R.id.action_ok);
        awaitToast(edit, R.string.nick_name_exceed);
        // A surrogate pair, one emoji outside the Basic Multilingual Plane, after plain letters.
        type(edit, R.id.et_nick_name, "Nick\uD83D\uDE00");
        menu(edit, R.id.action_ok);
        awaitToast(edit, R.string.nick_name_emoji);
        // None of the three refusals may close the screen.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void phoneChangeChecksOldThenNewNumberAndEmailBindsDirectly() throws Exception {
        String phone = freshPhone();
        String newPhone = freshPhone();
        String mail = freshMail();
        MainActivity main = register(phone, PASSWORD);
        Intent[] started = new Intent[1];
        PhoneNumberChangeActivity change = (PhoneNumberChangeActivity) openRow(main, R.id.rl_phone_number, started);
        click(change, R.id.btn_get_vfcode);
        // Request type "2" is used for both the old and the new number.
        type(change, R.id.et_vfcode_in, code(phone, "2"));
        // Each network step shows the loading dialog, so every next tap waits for it to close.
        awaitNoDialog();
        click(change, R.id.btn_next);
        awaitNoDialog();
        type(change, R.id.et_new_pwd, newPhone);
        click(change, R.id.btn_get_vfcode1);
        type(change, R.id.et_vfcode1, code(newPhone, "2"));
        awaitNoDialog();
        // one countdown of one tick a second on the new number's button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("170s", text(change, R.id.btn_get_vfcode1));
        click(change, R.id.btn_sure);
        passResult(main, started[0], change);
        assertEquals(newPhone, text(main, R.id.tv_phone_number));

        // no e-mail bound: the screen opens at the new address
        PhoneNumberChangeActivity bind = (PhoneNumberChangeActivity) openRow(main, R.id.rl_email, started);
        type(bind, R.id.et_new_pwd, mail);
        click(bind, R.id.btn_get_vfcode1);
        // Request type "4" is the one for binding an address.
        type(bind, R.id.et_vfcode1, code(mail, "4"));
        awaitNoDialog();
        click(bind, R.id.btn_sure);
        passResult(main, started[0], bind);
        assertEquals(mail, text(main, R.id.tv_email));

        // Both the new number and the new address now log into the same account with its unchanged
        // password, while the old number is refused.
        TestSupport.loginToMain(newPhone, PASSWORD);
        TestSupport.loginToMain(mail, PASSWORD);
        LoginActivity old = typeLogin(phone, PASSWORD);
        awaitToast(old, R.string.user_name_or_password_invalid);
    }

    @Test
    public void phoneChangeRefusesWrongCodeAndABoundNumber() throws Exception {
        String phone = freshPhone();
        MainActivity main = register(phone, PASSWORD);
        PhoneNumberChangeActivity change = (PhoneNumberChangeActivity) openRow(main, R.id.rl_phone_number, new Intent[1]);
        click(change, R.id.btn_get_vfcode);
        // The code is read before the wrong one is tried, so the retry below can type the real
        // code.
        String code = code(phone, "2");
        awaitNoDialog();
        type(change, R.id.et_vfcode_in, code.equals("000000") ? "111111" : "000000");
        click(change, R.id.btn_next);
        awaitToast(change, R.string.verification_code_error);
        type(change, R.id.et_vfcode_in, code);
        click(change, R.id.btn_next);
        awaitNoDialog();
        // PHONE belongs to another account, so the server refuses to send a code to it.
        type(change, R.id.et_new_pwd, PHONE);
        click(change, R.id.btn_get_vfcode1);
        awaitToast(change, R.string.the_phone_has_been_bound);
        assertFalse(change.isFinishing());
    }

    @Test
    public void passwordChangeChecksTheOldOneAndSavesTheNewOne() throws Exception {
        String mail = freshMail();
        MainActivity main = register(mail, PASSWORD);
        PwdChangeActivity pwd = (PwdChangeActivity) openRow(main, R.id.rl_pwd, new Intent[1]);
        type(pwd, R.id.et_old_pwd, "wrong1");
        type(pwd, R.id.et_new_pwd, "newpw1");
        type(pwd, R.id.et_new_pwd1, "newpw1");
        click(pwd, R.id.btn_next);
        // A wrong old password shows a dialog, not a toast, and the screen stays open.
        assertEquals(pwd.getString(R.string.host_setting_old_pwd_err), dialogText());
        ShadowDialog.getLatestDialog().dismiss();

        type(pwd, R.id.et_old_pwd, PASSWORD);
        click(pwd, R.id.btn_next);
        awaitToast(pwd, R.string.host_setting_success);
        assertTrue(pwd.isFinishing());

        // A second change in the same session takes the new password as the old one.
        PwdChangeActivity again = (PwdChangeActivity) openRow(main, R.id.rl_pwd, new Intent[1]);
        type(again, R.id.et_old_pwd, "newpw1");
        type(again, R.id.et_new_pwd, "newpw2");
        type(again, R.id.et_new_pwd1, "newpw2");
        // Drops toasts recorded so far, so that the wait below is not met by the first change's
        // success toast.
        TestSupport.lastToast();
        org.robolectric.shadows.ShadowToast.reset();
        click(again, R.id.btn_next);
        awaitToast(again, R.string.host_setting_success);

        // After two changes, only the second new password logs in.
        LoginActivity old = typeLogin(mail, PASSWORD);
        awaitToast(old, R.string.user_name_or_password_invalid);
        TestSupport.loginToMain(mail, "newpw2");
    }

    @Test
    public void deleteAccountRemovesItAndLogsOut() throws Exception {
        String phone = freshPhone();
        MainActivity main = register(phone, PASSWORD);
        TestSupport.openTab(main, 4, R.id.btn_delete);
        click(main, R.id.btn_delete);
        // The delete question must be showing before it is confirmed with tv_right.
        assertEquals(main.getString(R.string.del_message), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // The login screen is started before the success toast is checked, and the token is
        // cleared.
        startNext(LoginActivity.class);
        awaitToast(main, R.string.host_delete_success);
        assertEquals("", token());
        assertTrue(main.isFinishing());

        // The deleted account can no longer log in.
        LoginActivity again = typeLogin(phone, PASSWORD);
        awaitToast(again, R.string.user_name_or_password_invalid);
    }

    @Test
    public void languagePickedIsStoredAndMainRestartsWithIt() throws Exception {
        MainActivity main = TestSupport.loginToMain(PHONE, PASSWORD);
        MainActivity again = pickLanguage(main, 0);
        // The preference is application-wide, so it can be read through the finished screen.
        assertEquals("zh", CommUtil.getStringPref(main, "app_lang"));
        assertTrue(main.isFinishing());
        // The restarted screen's configuration carries the picked locale, so its resources resolve
        // in that language.
        assertEquals("zh", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("语言", languageLabel(again));

        // Switching back from the restarted screen covers the second row and returns the label to
        // English.
        MainActivity english = pickLanguage(again, 1);
        assertEquals("en", CommUtil.getStringPref(main, "app_lang"));
        assertEquals("Language", languageLabel(english));
    }

    /** Picks a row of the "me" tab's language list (0 Chinese, 1 English); the main screen restarts. */
    private MainActivity pickLanguage(MainActivity main, int row) throws Exception {
        TestSupport.openTab(main, 4, R.id.rl_lang);
        click(main, R.id.rl_lang);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView items = list.findViewById(R.id.lv_list);
        // The list offers exactly two languages.
        assertEquals(2, items.getCount());
        // Position and id are both the row number; passing no view is enough for the list's item
        // listener.
        items.performItemClick(null, row, row);
        // The pick takes effect only when the dialog's tv_right is tapped.
        list.findViewById(R.id.tv_right).performClick();
        return (MainActivity) startNext(MainActivity.class);
    }

    private static String languageLabel(MainActivity main) throws Exception {
        TestSupport.openTab(main, 4, R.id.rl_lang);
        // The row's first child is its label TextView.
        return ((TextView) ((ViewGroup) main.findViewById(R.id.rl_lang)).getChildAt(0)).getText().toString();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePolicy() throws Exception {
        MainActivity main = TestSupport.loginToMain(PHONE, PASSWORD);
        PersonSettingActivity about = (PersonSettingActivity) openRow(main, R.id.rl_setting, new Intent[1]);
        // The version line is the version string resource, a space, and the version number.
        assertEquals(about.getString(R.string.version) + " 1.0.0.27", text(about, R.id.tv_version));
        click(about, R.id.tv_policy);
        startNext(privacy_policy.class);
    }

    @Test
    public void updateCheckFindsTheInstalledVersionCurrent() throws Exception {
        MainActivity main = TestSupport.loginToMain(PHONE, PASSWORD);
        TestSupport.openTab(main, 4, R.id.rl_app_update);
        // the row offers the check; the question "update now?" belongs to the dialog of a newer version
        TextView label = (TextView) ((ViewGroup) main.findViewById(R.id.rl_app_update)).getChildAt(0);
        // The row's first child is its label TextView.
        assertEquals(main.getString(R.string.l1_check_update), label.getText().toString());
        click(main, R.id.rl_app_update);
        // The installed version counts as current, so a toast appears instead of an update dialog,
        // and the loading dialog must then close.
        awaitToast(main, R.string.sys_info_new);
        awaitNoDialog();
    }

    // ---------------------------------------------------------------- feedback, sign-in

    @Test
    public void feedbackShowsTheUserAndCroppedPictures() throws Exception {
        // Mounted storage lets the screen start the picker without the storage toast checked
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a phone
        TestSupport.loginToMain(PHONE, PASSWORD);
        // nothing in the app opens this screen: started directly
        SuggestionActivity s = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        // The screen shows the logged-in account's name.
        assertEquals(PHONE, text(s, R.id.tv_user));
        ImageView first = s.findViewById(R.id.iv_1);
        ImageView second = s.findViewById(R.id.iv_2);
        // The original drawables are kept so each slot can be compared by identity after a crop.
        Drawable firstBefore = first.getDrawable();
        Drawable secondBefore = second.getDrawable();

        Intent crop = pickPicture(s);
        // the crop app writes its square into the file the screen named
        try (OutputStream out = s.getContentResolver().openOutputStream((Uri) crop.getParcelableExtra("output"))) {
            // A 300 by 300 PNG stands for what the crop app writes.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, null);
        // After an OK result, the first slot must hold a new bitmap drawable, not its placeholder.
        assertTrue(first.getDrawable() != firstBefore && first.getDrawable() instanceof BitmapDrawable);

        // the next crop is cancelled: the second slot stays as it was
        crop = pickPicture(s);
        // With storage mounted, the picture button must not show the storage message.
        assertFalse(s.getString(R.string.insert_sdcare).equals(TestSupport.lastToast()));
        shadowOf(s).receiveResult(crop, Activity.RESULT_CANCELED, null);
        // A cancelled crop must leave the second slot's drawable untouched.
        assertSame(secondBefore, second.getDrawable());
    }

    /** Taps the picture button, answers the picker with an image; returns the crop request that follows. */
    private static Intent pickPicture(SuggestionActivity s) {
        click(s, R.id.iv_get_photo);
        // The picture button starts an ACTION_PICK for a result; answering it with one image Uri
        // makes the screen start the crop.
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/internal/images/media/1")));
        ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
        // The crop is asked for through that action string, and the returned intent is the one
        // whose result the caller sends back.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        return crop.intent;
    }

    @Test
    public void googleSignInEndsNotSignedIn() throws Exception {
        LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(start, R.id.btn_google_login);
        // Third-party sign-in ends with the error toast, with no token saved and the login screen
        // still open.
        awaitToast(start, R.string.login_third_err);
        assertEquals("", token());
        assertFalse(start.isFinishing());
        // A timeout of zero checks, without waiting, that no screen was started.
        assertNull(TestSupport.nextStarted(0));
    }
}
