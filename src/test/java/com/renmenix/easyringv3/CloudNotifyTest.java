/*
 * Runs the cloud-notification screens under Robolectric against a local back end. Each test logs
 * in, buys services or adds phones through direct form posts, then starts a screen with the extras
 * its code reads. It then clicks views and polls until toasts, list rows or server values match.
 * Assertions compare what a screen shows with what the same JSON endpoints report, not with fixed
 * figures. Verification codes come from the server's log file, and only a code that appears after
 * the request is used. The two tabs' static package lists are replaced before every test so a list
 * loaded earlier cannot carry over.
 */
package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.kyleduo.switchbutton.SwitchButton;
import com.renmenix.easyringv3.notify.CloudNotifyFragment;
import com.renmenix.easyringv3.notify.YunNotifyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud notification: the SMS / voice records of YunNotifyActivity, the SMS recharge,
 * the notification numbers (AddPushPhoneActivity, EditPushPhoneActivity,
 * NotifyNumberChangeActivity, and the alert phone list PushPhoneActivity that starts the first two)
 * and the subscriptions grid (DingYueActivity).
 * Nothing in the app starts these screens, so each test logs in and starts the screen with the extras
 * its code reads (the add and edit screens are opened from the alert phone list). The SMS and voice services are bought by the test's own server calls (order, payment
 * confirmation, submit); verification codes are read from the stub server's log.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudNotifyTest {
    /**
     * Account that the buying tests log in as; all their purchases and alert phones are made under
     * it.
     */
    private static final String ACCOUNT = "a09@mail.example";
    /**
     * Device id passed as the _did extra and to every purchase, so the records, packages and
     * counters all refer to one device.
     */
    private static final String DID = "DEVK000000000011K";
    /** The account's own phone: the number a notification service starts with. */
    private static final String OWN_PHONE = "13900091007";
    /**
     * Compared as the whole toast text, so any change to the app's wording breaks the not-bought
     * test.
     */
    private static final String NOT_BOUGHT = "尚未购买此增值服务";

    @Before
    public void setUp() throws Exception {
        // Shared test state is reset first and outstanding requests are settled next, both before
        // the statics below are replaced.
        TestSupport.reset();
        TestSupport.settleRequests();
        // the package lists the tabs keep in statics, empty as in a new process
        YunNotifyFragment.serviceDetails = new ArrayList<>();
        // A new list is assigned rather than the old one cleared, so any fragment still holding
        // the old list keeps it while new fragments start empty.
        CloudNotifyFragment.serviceList = new ArrayList<>();
    }

    // ---- helpers ----

    /** A form POST to the stub back end at the host the app's requests use; returns the reply text. */
    private static String post(String path, String... fields) throws Exception {
        // Helper posts go to the host the app's own requests use, so whatever they change is what
        // the screens read back.
        return TestSupport.postForm("http://api.example" + path, fields);
    }

    /** Buys a notification package (type "a" SMS, "b" voice) for the device; returns the service number. */
    private static String buyNotify(String type) throws Exception {
        // The account phone is set before each purchase so the new service starts on OWN_PHONE;
        // changeServiceNumberAfterCodesToBothNumbers depends on this as its correct old number.
        post("/user/modphone.html", "token", TestSupport.appToken(), "phone", OWN_PHONE);
        // Type "a" maps to service 3 and any other type to 4, e.g. buyNotify("b") buys service 4.
        int serid = "a".equals(type) ? 3 : 4;
        // The type goes in as two arguments with the amount "100"; the reply's notifyid is what
        // NotifyNumberChangeActivity later takes as its data extra.
        return TestSupport.buyCloudService(DID, serid, type, type, "100").getString("notifyid");
    }

    /**
     * Reads the account's notification counters and send flag from the reply's data object; the
     * tests compare the records tab and its switch with these values.
     */
    private static JSONObject cloudNotify() throws Exception {
        return new JSONObject(post("/user/cloudnotify/info.html", "token", TestSupport.appToken())).getJSONObject("data");
    }

    /**
     * Sets the target class on the caller's extras intent and builds the activity through setup(),
     * which takes it through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Returns the view of the first attached fragment of the given class, or null while none is
     * attached, which is why tab tests poll on it.
     */
    private static View fragmentView(FragmentActivity a, Class<? extends Fragment> kind) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f)) return f.getView();
        }
        return null;
    }

    /**
     * Assumes the id names a TextView under root; a missing id throws a NullPointerException and
     * fails the test instead of yielding an empty string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Position of the record row sent to this phone whose message holds this text, -1 if none. */
    private static int record(ListView list, String phone, String message) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no recycled view, so every position can
            // be read without scrolling the ListView.
            View row = list.getAdapter().getView(i, null, list);
            // The phone must match exactly but the message only has to contain the text, so
            // wording the screen puts around the event text still matches.
            if (phone.equals(text(row, R.id.tv_phone)) && text(row, R.id.tv_notify_msg).contains(message)) return i;
        }
        return -1;
    }

    private static List<String> codeLines(String target) throws Exception {
        // Reads the whole log on each call, from a path relative to the directory the tests run
        // in.
        List<String> lines = Files.readAllLines(Paths.get("target/stub-server.log"), StandardCharsets.UTF_8);
        // Keeps only lines for codes sent to this target; the trailing space stops a number from
        // matching a longer number that begins with it.
        lines.removeIf(l -> !l.contains("[VFCODE] to=" + target + " "));
        return lines;
    }

    /**
     * Presses the button that asks for a code to target, waits until the screen shows that the code
     * went out (NotifyNumberChangeActivity: the countdown on the button; the others: a toast) and
     * returns the code the server sent.
     */
    private static String requestCode(Activity screen, int button, String target) throws Exception {
        // Counted before the click so that a code already in the log for this number from an
        // earlier request is never mistaken for the new one.
        int before = codeLines(target).size();
        int toasts = TestSupport.toastsShown();
        Button pressed = screen.findViewById(button);
        pressed.performClick();
        assertTrue("no code sent to " + target, TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 200 ms so delayed UI work, such as the
            // countdown and toasts, gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // NotifyNumberChangeActivity is judged done when its button text becomes digits
            // followed by s; the other screens are judged by the sent toast appearing after the
            // recorded toast count.
            return screen instanceof NotifyNumberChangeActivity ? pressed.getText().toString().matches("[0-9]+s")
                    : TestSupport.toastShownAfter(toasts, "验证码已发送，请注意查收");
        }, 10000));
        List<String> lines = codeLines(target);
        // At least one new line must have appeared, and the last one is taken as the code just
        // sent.
        assertTrue(lines.size() > before);
        // Keeps only the digits after code=, e.g. a line ending in "code=4821 ..." yields "4821".
        return lines.get(lines.size() - 1).replaceAll(".* code=([0-9]+).*", "$1");
    }

    /**
     * Sets the text directly without focus or key events; text watchers still fire, but no
     * keyboard input is simulated.
     */
    private static void type(Activity screen, int field, String value) {
        ((EditText) screen.findViewById(field)).setText(value);
    }

    /** Runs the page change animation until the second page shows. */
    private static boolean secondPageShown(Activity screen) throws Exception {
        // Polls for up to 5 s in 100 ms looper steps and returns true once ll_chang_pwd is
        // visible, false if the time runs out.
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.findViewById(R.id.ll_chang_pwd).getVisibility() == View.VISIBLE;
        }, 5000);
    }

    // ---- SMS / voice records ----

    @Test
    public void notifyNotBoughtSaysNotPurchasedAndKeepsTheCalendarShut() throws Exception {
        TestSupport.loginToMain("13800000001", "abc123");   // an account that never buys
        int toasts = TestSupport.toastsShown();
        // Only the device extra is given, and no service exists for it, so loading the screen must
        // itself raise the not-bought toast.
        YunNotifyActivity notify = open(YunNotifyActivity.class, new Intent().putExtra("_did", DID));
        assertTrue(TestSupport.waitForToastAfter(toasts, NOT_BOUGHT, 10000));
        toasts = TestSupport.toastsShown();
        // Opening the day calendar from the menu must be refused with the same toast.
        shadowOf(notify).clickMenuItem(R.id.action_ok);
        assertTrue(TestSupport.waitForToastAfter(toasts, NOT_BOUGHT, 10000));
        // The mask staying gone shows that no calendar popup was opened.
        assertEquals(View.GONE, notify.findViewById(R.id.ll_mask).getVisibility());
        toasts = TestSupport.toastsShown();
        // The recharge link on the SMS tab answers with its own not-purchased message instead of a
        // package dialog.
        fragmentView(notify, YunNotifyFragment.class).findViewById(R.id.tv_charge).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, notify.getString(R.string.no_purchased_sms_service), 10000));
    }

    @Test
    public void smsAndVoiceRecordsOfTheLatestDayWithCountsAndSwitch() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // Both services are bought so that each tab has a service and a record list of its own.
        buyNotify("a");
        buyNotify("b");
        String phone = "13900091001";
        // The alert phone is registered first so that the event below produces a record addressed
        // to it.
        post("/notify/add/pushphone.html", "token", TestSupport.appToken(), "phone", phone);
        // nanoTime makes the event text unique, so only this run's record can match even if older
        // records stay on the server.
        String event = "t10 call " + System.nanoTime();
        post("/stub/event.html", "did", DID, "etype", "0", "text", event);
        // Counters are read once, before the screen opens; the screen must show the same figures.
        JSONObject counts = cloudNotify();

        YunNotifyActivity notify = open(YunNotifyActivity.class, new Intent().putExtra("_did", DID));
        View sms = fragmentView(notify, YunNotifyFragment.class);
        ListView smsList = sms.findViewById(R.id.lv_yun);
        // The list fills from a network reply after setup, so the record is waited for rather than
        // read at once.
        assertTrue(TestSupport.waitFor(() -> record(smsList, phone, event) >= 0, 10000));
        // Used is total minus left, e.g. a total of 100 and 97 left must read "3条".
        assertEquals((counts.getInt("smsTotalCount") - counts.getInt("smsLeftCount")) + "条", text(sms, R.id.tv_use_message));
        assertEquals(counts.getInt("smsLeftCount") + "条", text(sms, R.id.tv_last_mssage));
        assertEquals(notify.getString(R.string.service_normal), text(sms, R.id.tv_service_state));

        SwitchButton sending = sms.findViewById(R.id.st_sms_switch);
        // A new service shows the switch checked; one click must leave the server flag at 1 and
        // the next at 0, so each click is checked on the server as well as by its toast.
        assertTrue(sending.isChecked());
        int toasts = TestSupport.toastsShown();
        sending.performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, notify.getString(R.string.host_setting_success), 10000));
        assertEquals(1, cloudNotify().getInt("smsIsSend"));
        toasts = TestSupport.toastsShown();
        sending.performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, notify.getString(R.string.host_setting_success), 10000));
        assertEquals(0, cloudNotify().getInt("smsIsSend"));

        notify.findViewById(R.id.ll_video).performClick();
        // The delay is needed because, as the existing note says, the new tab receives the service
        // only after half a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the new tab gets the service 0.5 s later
        // ll_video switches to the voice tab, so its view is looked up under CloudNotifyFragment.
        View voice = fragmentView(notify, CloudNotifyFragment.class);
        ListView callList = voice.findViewById(R.id.lv_yun);
        assertTrue(TestSupport.waitFor(() -> record(callList, phone, event) >= 0, 10000));
        // Voice use is counted in minutes the same way, e.g. 30 total and 28 left must read "2分钟".
        assertEquals((counts.getInt("vmsTotalCount") - counts.getInt("vmsLeftCount")) + "分钟", text(voice, R.id.tv_use_video));
    }

    @Test
    public void dayCalendarStepsBackAndForthButNotPastThisMonth() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        buyNotify("a");
        YunNotifyActivity notify = open(YunNotifyActivity.class, new Intent().putExtra("_did", DID));
        View sms = fragmentView(notify, YunNotifyFragment.class);
        // Waits for the usage figure, which shows that the service has loaded; until then the menu
        // would answer with the not-bought toast.
        assertTrue(TestSupport.waitFor(() -> text(sms, R.id.tv_use_message).endsWith("条"), 10000));
        shadowOf(notify).clickMenuItem(R.id.action_ok);
        // The calendar is a PopupWindow, fetched as the last popup the application showed.
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(days.isShowing());
        assertEquals(View.VISIBLE, notify.findViewById(R.id.ll_mask).getVisibility());
        // the month arrows: back one month, forward again, and no further than this month
        View calendar = days.getContentView();
        // Month labels come from the device clock; in January the previous month falls in the
        // previous year, and the expected string covers that too.
        Calendar when = Calendar.getInstance();
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(when.getTime());
        when.add(Calendar.MONTH, -1);
        String lastMonth = new SimpleDateFormat("yyyy-MM").format(when.getTime());
        // The year and month labels joined must read exactly yyyy-MM, so one of the two labels
        // carries the dash.
        assertEquals(thisMonth, text(calendar, R.id.tv_year) + text(calendar, R.id.tv_month));
        calendar.findViewById(R.id.ibtn_last).performClick();
        assertEquals(lastMonth, text(calendar, R.id.tv_year) + text(calendar, R.id.tv_month));
        calendar.findViewById(R.id.ibtn_next).performClick();
        assertEquals(thisMonth, text(calendar, R.id.tv_year) + text(calendar, R.id.tv_month));
        int toasts = TestSupport.toastsShown();
        // A next click beyond the current month is refused with a toast, and the label stays on
        // this month.
        calendar.findViewById(R.id.ibtn_next).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, notify.getString(R.string.recode_list_serch_befor), 10000));
        assertEquals(thisMonth, text(calendar, R.id.tv_year) + text(calendar, R.id.tv_month));
    }

    @Test
    public void smsRechargeOffersTheSmsPackagesAndHandsOverToPayment() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        buyNotify("a");
        YunNotifyActivity notify = open(YunNotifyActivity.class, new Intent().putExtra("_did", DID));
        View sms = fragmentView(notify, YunNotifyFragment.class);
        // the packages arrive after the service info; a user taps again until they are there
        assertTrue(TestSupport.waitFor(() -> {
            // A dialog only counts once it is showing and holds the package list; other dialogs
            // make the poll click again.
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && d.findViewById(R.id.lv_sound) != null) return true;
            sms.findViewById(R.id.tv_charge).performClick();
            return false;
        }, 10000));
        Dialog packages = ShadowDialog.getLatestDialog();
        ListView choices = packages.findViewById(R.id.lv_sound);
        assertEquals(2, choices.getAdapter().getCount());   // the two SMS packages, no voice ones
        // Picks the package at position 1, passing 1 as both position and id; the payment screen
        // must then receive 45.0 as its total.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        packages.findViewById(R.id.tv_right).performClick();
        // The started intent is only captured; nothing is paid in this test.
        Intent pay = TestSupport.nextStarted(5000);
        assertEquals(ZhifuActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(45.0, pay.getDoubleExtra("total_price", 0), 0.001);
        // OrderTiJiaoActivity.selectedGoods is static, and the recharge flow must leave the device
        // as its first item.
        assertEquals(DID, OrderTiJiaoActivity.selectedGoods.get(0).getDid());
    }

    // ---- the alert phone list PushPhoneActivity opens the add and edit screens ----

    private static JSONArray alertPhones() throws Exception {
        // Lists the account's alert phones in the server's order; callers compare this order with
        // the screen's rows.
        return new JSONObject(post("/notify/list/pushphone.html", "token", TestSupport.appToken())).getJSONArray("data");
    }

    private static List<String> alertNumbers() throws Exception {
        List<String> numbers = new ArrayList<>();
        JSONArray phones = alertPhones();
        for (int i = 0; i < phones.length(); i++) numbers.add(phones.getJSONObject(i).getString("pushPhone"));
        return numbers;
    }

    /** The server's push state of this alert phone, -1 when the account has no such number. */
    private static int alertState(String phone) throws Exception {
        JSONArray phones = alertPhones();
        for (int i = 0; i < phones.length(); i++) {
            // Returns the stored state; in these tests a new number reads 0 and reads 1 after it
            // is switched on screen.
            if (phone.equals(phones.getJSONObject(i).getString("pushPhone"))) return phones.getJSONObject(i).getInt("state");
        }
        return -1;
    }

    /** The rows of the list by number, scrolled through one by one. */
    private static Map<String, View> rows(RecyclerView list) {
        // LinkedHashMap keeps adapter order, so the key set can be compared with the server's
        // numbers as an ordered list.
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds holders only for rows on screen, so each position is scrolled to
            // and laid out before it is read.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A row still unbound is skipped, and a repeated number keeps only its last row.
            if (row != null) rows.put(text(row.itemView, R.id.tv_phone), row.itemView);
        }
        return rows;
    }

    private static PushPhoneActivity openAlertPhones(String... added) throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // Numbers are added on the server before the screen opens, so the screen's first load
        // already includes them.
        for (String phone : added) post("/notify/add/pushphone.html", "token", TestSupport.appToken(), "phone", phone);
        PushPhoneActivity screen = open(PushPhoneActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.rv_push_phone);
        List<String> numbers = alertNumbers();
        // Waits until the rows show exactly the server's numbers in the same order; a missing or
        // extra row keeps the poll going.
        assertTrue(TestSupport.waitFor(() -> new ArrayList<>(rows(list).keySet()).equals(numbers), 10000));
        return screen;
    }

    @Test
    public void alertPhoneListShowsTheNumbersAndSwitchesOneOff() throws Exception {
        String phone = "13900092001";
        PushPhoneActivity screen = openAlertPhones(phone);
        RecyclerView list = screen.findViewById(R.id.rv_push_phone);
        // A new number starts with state 0, and its row's label must match that state.
        assertEquals(0, alertState(phone));
        assertEquals("关闭推送", text(rows(list).get(phone), R.id.tv_state));
        int toasts = TestSupport.toastsShown();
        // Tapping the state label toggles it, and the server must then hold 1.
        rows(list).get(phone).findViewById(R.id.tv_state).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, screen.getString(R.string.host_setting_success), 10000));
        assertEquals(1, alertState(phone));
        // The map is rebuilt on every poll because the adapter rebinds its rows after the change.
        assertTrue(TestSupport.waitFor(() -> "开启推送".equals(text(rows(list).get(phone), R.id.tv_state)), 5000));
    }

    @Test
    public void deleteAnAlertPhoneOnlyAfterConfirming() throws Exception {
        String phone = "13900092003";
        PushPhoneActivity screen = openAlertPhones(phone);
        RecyclerView list = screen.findViewById(R.id.rv_push_phone);
        rows(list).get(phone).findViewById(R.id.tv_delete_phone).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.a09_push_phone_del_tip), ((TextView) ask.findViewById(R.id.tv_mesg)).getText().toString());
        ask.findViewById(R.id.tv_left).performClick();   // cancel: nothing sent
        // Cancelling closes the dialog, and the server still lists the number with state 0.
        assertFalse(ask.isShowing());
        assertEquals(0, alertState(phone));

        // A second delete click opens a new dialog, which is fetched as the latest one.
        rows(list).get(phone).findViewById(R.id.tv_delete_phone).performClick();
        int toasts = TestSupport.toastsShown();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, screen.getString(R.string.yun_storage_del_yes), 10000));
        assertEquals(-1, alertState(phone));
        // The number must be gone from the server first and then from the rebuilt rows.
        assertTrue(TestSupport.waitFor(() -> !rows(list).containsKey(phone), 5000));
    }

    @Test
    public void addAndEditFromTheListReloadIt() throws Exception {
        // the edited row is another number: the server sends one code a minute to a number
        String added = "13900092004", old = "13900092006", edited = "13900092005";
        // Only old is registered up front; added goes through the add screen, and old is later
        // replaced by edited.
        PushPhoneActivity screen = openAlertPhones(old);
        RecyclerView list = screen.findViewById(R.id.rv_push_phone);
        screen.findViewById(R.id.btn_add_phone).performClick();
        Intent opened = TestSupport.nextStarted(2000);
        // The add screen receives the current numbers as its phones extra, in the server's order.
        assertEquals(alertNumbers(), Arrays.asList(opened.getStringArrayExtra("phones")));
        AddPushPhoneActivity add = (AddPushPhoneActivity) TestSupport.start(opened);
        type(add, R.id.et_new_phone, added);
        type(add, R.id.et_vfcode, requestCode(add, R.id.btn_get_vfcode, added));
        add.findViewById(R.id.btn_sure).performClick();
        assertTrue(TestSupport.waitFor(add::isFinishing, 10000));
        // Robolectric does not pass results between activities by itself, so the add screen's
        // result is handed to the list screen, which must then reload.
        shadowOf(screen).receiveResult(opened, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(TestSupport.waitFor(() -> rows(list).containsKey(added), 10000));

        // Editing first verifies the current number with a code, then the new number on the second
        // page.
        rows(list).get(old).findViewById(R.id.tv_edit_phone).performClick();
        Intent editing = TestSupport.nextStarted(2000);
        EditPushPhoneActivity edit = (EditPushPhoneActivity) TestSupport.start(editing);
        type(edit, R.id.et_vfcode_in, requestCode(edit, R.id.btn_get_vfcode, old));
        edit.findViewById(R.id.btn_next).performClick();
        assertTrue(secondPageShown(edit));
        type(edit, R.id.et_new_pwd, edited);
        type(edit, R.id.et_vfcode1, requestCode(edit, R.id.btn_get_vfcode1, edited));
        edit.findViewById(R.id.btn_sure).performClick();
        assertTrue(TestSupport.waitFor(edit::isFinishing, 10000));
        shadowOf(screen).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Both conditions are in one poll: edited must appear and old must be gone from the same
        // reload.
        assertTrue(TestSupport.waitFor(() -> rows(list).containsKey(edited) && !rows(list).containsKey(old), 10000));
        // On the server old is no longer listed and edited starts with state 0.
        assertEquals(-1, alertState(old));
        assertEquals(0, alertState(edited));
    }

    @Test
    public void addFromTheListRefusesAListedNumberAndAWrongCode() throws Exception {
        String bound = "13900091003";
        PushPhoneActivity screen = openAlertPhones(bound);
        screen.findViewById(R.id.btn_add_phone).performClick();
        AddPushPhoneActivity add = (AddPushPhoneActivity) TestSupport.start(TestSupport.nextStarted(2000));
        type(add, R.id.et_new_phone, bound);
        int toasts = TestSupport.toastsShown();
        add.findViewById(R.id.btn_get_vfcode).performClick();
        // A number already on the list is refused before any code is sent.
        assertTrue(TestSupport.waitForToastAfter(toasts, "此手机号已被添加过", 10000));
        // The log must hold no code line for that number.
        assertEquals(0, codeLines(bound).size());

        String phone = "13900091004";
        type(add, R.id.et_new_phone, phone);
        String code = requestCode(add, R.id.btn_get_vfcode, phone);
        // Changes only the first digit so the wrong code keeps its length, e.g. 4821 becomes 1821
        // and 1821 becomes 2821.
        type(add, R.id.et_vfcode, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        toasts = TestSupport.toastsShown();
        add.findViewById(R.id.btn_sure).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, "wrong code", 10000));
        assertFalse(add.isFinishing());
        assertTrue(add.findViewById(R.id.et_new_phone).isEnabled());   // the number can still be corrected
        assertEquals("0", new JSONObject(post("/notify/add/pushphone.html", "token", TestSupport.appToken(), "phone", phone))
                .getString("status"));
    }

    /** NotifyNumberChangeActivity up to its last button: a code to the old number, then one to the new number. */
    private static NotifyNumberChangeActivity changeNumber(String old, String now) throws Exception {
        // Every call buys a fresh SMS service that starts on OWN_PHONE, and its notifyid becomes
        // the data extra.
        String service = buyNotify("a");
        NotifyNumberChangeActivity change = open(NotifyNumberChangeActivity.class, new Intent().putExtra("data", service));
        // The old number comes from the caller and both codes still go out, so a wrong old number
        // is caught only at the final button.
        type(change, R.id.et_notify_number, old);
        type(change, R.id.et_vfcode_in, requestCode(change, R.id.btn_get_vfcode, old));
        change.findViewById(R.id.btn_next).performClick();
        assertTrue(secondPageShown(change));
        type(change, R.id.et_new_pwd, now);
        type(change, R.id.et_vfcode1, requestCode(change, R.id.btn_get_vfcode1, now));
        return change;
    }

    @Test
    public void changeServiceNumberAfterCodesToBothNumbers() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // OWN_PHONE is the number the service was bought with, so the change is accepted and the
        // screen finishes.
        NotifyNumberChangeActivity change = changeNumber(OWN_PHONE, "13900091008");
        int toasts = TestSupport.toastsShown();
        change.findViewById(R.id.btn_sure).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, change.getString(R.string.host_setting_success), 10000));
        assertTrue(change.isFinishing());
    }

    @Test
    public void changeServiceNumberWithAWrongOldNumberIsRefused() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        // The old number here is not the service's number; the final submit is refused, and the
        // screen stays open.
        NotifyNumberChangeActivity change = changeNumber("13900091009", "13900091010");
        int toasts = TestSupport.toastsShown();
        change.findViewById(R.id.btn_sure).performClick();
        assertTrue(TestSupport.waitForToastAfter(toasts, change.getString(R.string.notify_change_old_err), 10000));
        assertFalse(change.isFinishing());
    }

    // ---- subscriptions ----

    @Test
    public void subscriptionsGridShowsItsRooms() throws Exception {
        TestSupport.loginToMain(ACCOUNT, "abc123");
        DingYueActivity subscriptions = open(DingYueActivity.class, new Intent());
        GridView grid = subscriptions.findViewById(R.id.gv);
        // No waiting is done: all ten items are present as soon as setup returns.
        assertEquals(10, grid.getAdapter().getCount());
        // The third item's label shows a name and a room number together in one TextView.
        assertEquals("小明 (房间编号:450)", text(grid.getAdapter().getView(2, null, grid), R.id.tv_name_and_number));
    }
}
