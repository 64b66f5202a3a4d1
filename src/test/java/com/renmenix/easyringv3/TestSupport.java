package com.renmenix.easyringv3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renmenix.easyringv3.database.DatabaseHelper;
import com.renmenix.easyringv3.notify.HostFragment;
import com.renmenix.easyringv3.util.ToastUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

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
}
