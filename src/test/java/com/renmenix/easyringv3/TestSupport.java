package com.renmenix.easyringv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.ixrelor.ipcam.lib.stream.DeviceConnectionManager;
import com.renmenix.easyringv3.bean.HostDevBean;
import com.renmenix.easyringv3.commutil.CommUtil;
import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.net.AesCipher;
import com.renmenix.easyringv3.net.HttpTask;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stub.device.FakeDevices;

/** Helpers for driving the app under Robolectric while its requests run on worker threads. */
public final class TestSupport {
    private TestSupport() {}

    /** Runs the main looper until the condition holds or the time is up; returns the last result. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    /** Types an account into the login screen and presses the login button, as a user does. */
    public static LoginActivity typeLogin(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the login screen and starts the main screen the login opens. */
    public static MainActivity loginToMain(String account, String password) throws Exception {
        typeLogin(account, password);
        Intent next = nextStarted(15000);
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("login did not open the main screen: " + next);
        }
        return (MainActivity) start(next);
    }

    /** Selects a tab of the main screen and waits until a view of its page exists. */
    public static void openTab(MainActivity main, int index, int viewId) throws Exception {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(index);
        if (!waitFor(() -> main.findViewById(viewId) != null, 5000)) {
            throw new AssertionError("tab " + index + " shows no view " + viewId);
        }
    }

    /**
     * Clears what the app keeps in statics between screens, as a new process would: the database
     * helper bound to the previous test's files, the device list and a held toast.
     */
    public static void reset() throws Exception {
        java.lang.reflect.Field f = DatabaseHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        HostFragment.hostDevices.clear();
        ToastUtil.cancel();
    }

    /**
     * Waits until the app's one-at-a-time request queue has answered what earlier cases left in
     * it, and hands those replies to their handlers, so they fill no statics of the next case.
     */
    public static void settleRequests() throws Exception {
        java.lang.reflect.Field f = HttpTask.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(null)).submit(() -> { }).get(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the last toast the app showed (its own toast layout), then lets the next one show. */
    public static String lastToast() {
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        String text = ((TextView) view.findViewById(R.id.tv_toast_mesg)).getText().toString();
        ToastUtil.cancel();
        return text;
    }

    /**
     * The next activity of this app that the app asked to start, waiting for it up to timeoutMs;
     * null if none. Intents for other packages (the permission dialog, choosers) are passed over.
     */
    public static Intent nextStarted(long timeoutMs) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getPackageName().equals("com.renmenix.easyringv3")) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** Starts the activity an intent names, as the system would, and brings it to the front. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    // ---- devices ----

    /** Drops every device connection and reloads the fake devices from the devices file, as a new process meets them. */
    public static void resetDevices() {
        DeviceConnectionManager connections = DeviceConnectionManager.getInstance();
        connections.releaseAll();
        connections.uninitialize();
        connections.resetInstance();
        FakeDevices.reload();
    }

    /** Whether every host of the device list is logged in (online 2); true for an empty list. */
    public static boolean allHostsOnline() {
        for (HostDevBean h : HostFragment.hostDevices) {
            if (h.online != 2) return false;
        }
        return true;
    }

    // ---- screens ----

    /** A Back press as the system delivers it: key down, then key up. */
    public static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Scrolls a list to its end and swipes up on the pull view there, as a user asks for more. */
    public static void swipeUpAtEnd(ListView list, View pullView) throws Exception {
        list.setSelection(list.getCount() - 1);
        assertTrue(waitFor(() -> !list.canScrollVertically(1), 2000));
        long t = SystemClock.uptimeMillis();
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 900, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 500, 0));
        pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 200, 0));
    }

    /** The service screen asks for its text and its pictures; its buy and cart buttons need both. */
    public static void waitForDetailImages(MoreServiceDetailsActivity s) throws Exception {
        assertTrue("no service pictures", waitFor(() -> {
            ListAdapter images = ((ListView) s.findViewById(R.id.ls_image)).getAdapter();
            return images != null && images.getCount() > 0;
        }, 10000));
    }

    // ---- toasts ----

    /** Lets the app show its next toast and forgets the toasts shown so far. */
    public static void clearToasts() {
        lastToast();
        ShadowToast.reset();
    }

    /** Whether the app has shown this toast since clearToasts (checked at once, nothing runs). */
    public static boolean toastShownSinceClear(String text) {
        return ShadowToast.showedCustomToast(text, R.id.tv_toast_mesg);
    }

    /** Whether the app has shown this toast since clearToasts, waiting up to timeoutMs for it. */
    public static boolean waitForToastSinceClear(String text, long timeoutMs) throws Exception {
        return waitFor(() -> {
            lastToast();
            return toastShownSinceClear(text);
        }, timeoutMs);
    }

    /** Waits up to timeoutMs for the app to show this toast, then forgets the toasts shown, so the next wait needs a new one. */
    public static boolean waitForToastAndForget(String text, long timeoutMs) throws Exception {
        boolean shown = waitFor(() -> text.equals(lastToast()), timeoutMs);
        ShadowToast.reset();
        return shown;
    }

    /** Lets the next toast show (the app holds one toast until it is cancelled); returns how many were shown. */
    public static int toastsShown() {
        ToastUtil.cancel();
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
    }

    /** Whether a toast with this text is among those shown after the given count (checked at once). */
    public static boolean toastShownAfter(int before, String expected) {
        List<Toast> all = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = before; i < all.size(); i++) {
            View v = all.get(i).getView();
            if (v != null && expected.equals(((TextView) v.findViewById(R.id.tv_toast_mesg)).getText().toString())) return true;
        }
        return false;
    }

    /** Waits up to timeoutMs for a toast with this text among those shown after the given count. */
    public static boolean waitForToastAfter(int before, String expected, long timeoutMs) throws Exception {
        return waitFor(() -> toastShownAfter(before, expected), timeoutMs);
    }

    // ---- the stub server, as another client ----

    /** A form POST (values URL-encoded) to the stub back end at this URL; returns the reply text. */
    public static String postForm(String url, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** postForm with the reply read as a JSON object. */
    public static JSONObject postJson(String url, String... fields) throws Exception {
        return new JSONObject(postForm(url, fields));
    }

    /** The login token the app keeps in its preferences ("" before a login). */
    public static String appToken() {
        return CommUtil.getStringPref(RuntimeEnvironment.getApplication(), "token");
    }

    /** Logs the account in on the server as the login screen's request does; returns the reply's data (id, token, ...). */
    public static JSONObject serverLogin(String account, String password) throws Exception {
        return postJson("http://service.example/user/login.html", "appkey", "com.renmenix.easyringv3",
                "secret", "APP_SECRET_PLACEHOLDER", "name", account, "pwd", AesCipher.encrypt(password)).getJSONObject("data");
    }

    /** Two accounts (password abc123) become friends on the server: one asks, the other accepts; each with its note name for the other. */
    public static void befriendOnServer(String asker, String askerNote, String target, String targetNote) throws Exception {
        JSONObject a = serverLogin(asker, "abc123"), t = serverLogin(target, "abc123");
        String ask = new JSONObject(postForm("http://server.example/friend/apply.html", "token", a.getString("token"),
                "friendId", t.getString("id"), "friendNickName", askerNote)).getString("data");
        postForm("http://server.example/friend/confirm.html", "token", t.getString("token"), "shareId", ask,
                "friendId", a.getString("id"), "friendNickNmae", targetNote, "state", "1");
    }

    /** Binds a device (password 123456, type 00) to the token's account on the server under this name. */
    public static void bindOnServer(String token, String did, String name) throws Exception {
        postForm("http://api-host.example/device/addDev.html", "utoken", token, "did", AesCipher.encrypt(did),
                "name", name, "pwd", AesCipher.encrypt("123456"), "type", "00", "brand", "iCare");
    }

    /** Unbinds a device from the app's logged-in account on the server, as the app's delete does. */
    public static void unbindOnServer(String did) throws Exception {
        postForm("http://api-host.example/device/delDev.html", "utoken", appToken(), "did", AesCipher.encrypt(did),
                "isShareDevice", "false", "shareDeviceId", "0");
    }

    /**
     * Orders cloud service serid (1 snapshots, 2 videos, 3 SMS, 4 voice) for the device with the app's token,
     * confirms the payment and submits the service; returns the granted row of the submit reply.
     */
    public static JSONObject buyCloudService(String did, int serid, String serviceType, String validTime, String count) throws Exception {
        String token = appToken();
        JSONObject order = postJson("http://api.example/order/add.html", "token", token, "data",
                "{\"size\":1,\"data\":[{\"did\":\"" + did + "\",\"serid\":" + serid + ",\"sermesgid\":" + (serid * 10 + 1)
                        + ",\"orderno\":\"\",\"cnt\":\"1\",\"allprice\":10,\"ordertype\":\"1\"}]}");
        String orderId = order.getJSONArray("data").getJSONObject(0).getString("orderid");
        postForm("http://api.example/stub/pay/confirm.html", "orderids", orderId);
        JSONObject granted = postJson("http://api.example/cloudservice/submit.html", "data", "{\"token\":\"" + token
                + "\",\"data\":[{\"orderid\":\"" + orderId + "\",\"did\":\"" + did + "\",\"serid\":\"" + serid
                + "\",\"servicetype\":\"" + serviceType + "\",\"vilidetime\":\"" + validTime + "\",\"count\":\"" + count
                + "\",\"serviceno\":\"\"}]}");
        return granted.getJSONArray("data").getJSONObject(0);
    }

    /** Deletes every delivery address of the app's logged-in account on the server. */
    public static void clearAddresses() throws Exception {
        JSONObject r = postJson("http://api.example/receipt/list.html", "token", appToken());
        if (!"0".equals(r.getString("status"))) return;
        JSONArray a = r.getJSONArray("data");
        for (int i = 0; i < a.length(); i++) {
            postJson("http://api.example/receipt/del.html", "token", appToken(), "id", a.getJSONObject(i).getString("id"));
        }
    }

    /** Maps a push token to the device on the server with push on, as the push switch does. */
    public static void mapPushToken(String token, String os, String did, String deviceType) throws Exception {
        assertEquals("0", postJson("http://push.service.example/icp/mapping.html", "token", token, "os", os, "did", did,
                "devtype", deviceType, "pkgname", RuntimeEnvironment.getApplication().getPackageName(), "imei", "test",
                "lang", "en").getString("status"));
    }

    /** Reports a device event on camera 1 to the server and fetches what it pushed to the token (the fetch reply). */
    public static JSONObject pushEvent(String token, String did, String eventType, String timescale) throws Exception {
        postJson("http://push.service.example/stub/event.html", "did", did, "etype", eventType, "dsIndex", "1",
                "timescale", timescale);
        return postJson("http://push.service.example/stub/push/fetch.html", "token", token);
    }

    /** The data of the first push in a fetch reply, as the push SDK hands it to the app. */
    public static Map<String, String> firstPushData(JSONObject fetched) throws Exception {
        JSONObject data = fetched.getJSONArray("data").getJSONObject(0).getJSONObject("data");
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            map.put(k, data.getString(k));
        }
        return map;
    }
}
