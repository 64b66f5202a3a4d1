/*
 * Starts the app the way the launcher would and then follows it screen by screen, up to ten
 * screens. For each screen it prints the class, saves a PNG of the window, and starts whatever
 * activity the screen starts next. When the login screen appears and the app.account property is
 * set, the credentials are typed in once and login is pressed. The run ends when no new activity
 * is started within 15 s.
 */
package com.renmenix.easyringv3;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start as the launcher does it (scripts/start-app.sh runs only this class): launches
 * SplashScreenActivity, follows every activity the app starts, prints its name and saves a
 * screenshot of each screen to target/screens/. With -Dapp.account and -Dapp.password it types them
 * into the login screen and presses the login button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renmenix.easyringv3", SplashScreenActivity.class.getName());
        // setup() takes the splash screen through create, start, resume and first layout, so its
        // window has a size when it is saved.
        Activity current = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        String account = System.getProperty("app.account");
        for (int n = 1; current != null && n <= 10; n++) {
            // The condition never holds, so this call only serves as a 300 ms pause before the
            // screen is captured.
            TestSupport.waitFor(() -> false, 300);
            System.out.println("SCREEN " + n + ": " + current.getClass().getName());
            save(current, new File(dir, n + "-" + current.getClass().getSimpleName() + ".png"));
            if (current instanceof LoginActivity && account != null) {
                ((EditText) current.findViewById(R.id.et_login_name)).setText(account);
                ((EditText) current.findViewById(R.id.et_login_pwd)).setText(System.getProperty("app.password", ""));
                current.findViewById(R.id.btn_login).performClick();
                // Cleared so a later return to the login screen is only saved, not submitted
                // again.
                account = null;
            }
            Intent next = TestSupport.nextStarted(15000);
            // A null intent ends the loop, as does reaching the tenth screen.
            current = next == null ? null : TestSupport.start(next);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // A window not yet laid out reports 0 × 0, and createBitmap refuses a zero size. The
        // minimum of 1 keeps the capture from failing.
        int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
