/*
 * Gathers static helpers used across the app, most of them thin aliases that each forward to one
 * real method. The logged-in user's fields are public statics, so every screen reads and writes
 * the same values for the life of the process. String preferences go to the private "comm"
 * SharedPreferences file and int preferences go through InputValidator. Device folders live under
 * the app's external files directory, keyed by device id. The window helpers change system bar
 * visibility and the full-screen flag.
 */
package com.renmenix.easyringv3.commutil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renmenix.easyringv3.R;
import com.renmenix.easyringv3.util.InputValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import push.client.DeviceHub;

/**
 * App-wide statics: the logged-in user's fields, the "comm" preference store (string side; the
 * int side is in InputValidator), per-device storage folders, media helpers and window helpers.
 */
public class CommUtil {
    private static final String TAG = "CommUtil";
    /**
     * Name of the SharedPreferences file shared by all the string getters and setters below.
     */
    private static final String PREFS = "comm";

    /** User id from the login reply (decimal text). */
    public static String tempString;
    /** Phone number of the logged-in user. */
    public static String cachedString;
    /** E-mail address of the logged-in user. */
    public static String storedString;
    /** Password as returned by the login reply (already in AesCipher form). */
    public static String draftString;
    /** Display name of the logged-in user. */
    public static String pendingString;
    /** Client IP from the login reply. */
    public static String noteString;
    /** Longitude; nothing assigns it. */
    public static String hintString;
    /** Latitude; nothing assigns it. */
    public static String labelString;

    /** Most photos that can be picked for one post (the slot count of SaySayActivity). */
    public static int maxRetries = 6;
    /** Raw ids of the push sounds: [0] alarm, [1] doorbell call. */
    public static int[] soundRawIds = {R.raw.alarmsound, R.raw.doorbell};

    public static final String MZ_PUSH_ID = "YOUR_MZ_PUSH_ID";
    public static final String MZ_API_KEY = "YOUR_MZ_API_KEY";

    /**
     * One shared Random for generateRandomCode, created together with the class.
     */
    private static final Random random = new Random();

    // ---------------------------------------------------------------- preferences (strings)

    /** String from the "comm" store, "" when absent. */
    public static String getStringPref(Context context, String key) {
        // Every string getter below ends up here, so they all read the same file; a missing key
        // yields "" instead of null, so callers can call length() or equals on the result
        // directly.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * getSharedString and every getter after it up to getPrefString forward unchanged to
     * getStringPref, so any of them returns the same value for the same key.
     */
    public static String getSharedString(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getSharedValue(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getStoredString(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getString(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getValue(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getPreference(Context context, String key) {
        return getStringPref(context, key);
    }

    public static String getPrefString(Context context, String key) {
        return getStringPref(context, key);
    }

    /** Writes a string into the "comm" store. */
    public static void setStringPref(Context context, String key, String value) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // getStringPref right after a write sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * putString and putSharedString only forward to setStringPref.
     */
    public static void putString(Context context, String key, String value) {
        setStringPref(context, key, value);
    }

    public static void putSharedString(Context context, String key, String value) {
        setStringPref(context, key, value);
    }

    /**
     * Int values go through InputValidator, which keeps the int side of the store; these three
     * methods only forward to it.
     */
    public static int getIntPref(Context context, String key) {
        return InputValidator.getInt(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        InputValidator.putInt(context, key, value);
    }

    public static void putIntPref(Context context, String key, int value) {
        InputValidator.putInt(context, key, value);
    }

    // ---------------------------------------------------------------- device and checks

    /** Available RAM in MB. */
    public static long getAvailableMemoryMb(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // If the service is missing, info keeps its defaults and availMem is 0, so the result is 0
        // MB.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // Integer division drops the fraction: 1,610,612,736 bytes gives 1536 MB, and
        // 1,610,000,000 gives 1535.
        return info.availMem / (1024L * 1024L);
    }

    public static long getBufferSize(Context context) {
        // Returns the same value as getAvailableMemoryMb, in MB.
        return getAvailableMemoryMb(context);
    }

    /**
     * Stable per-install id sent as "imei": ANDROID_ID, or, where the system has none, a random id
     * made once and kept in the "comm" store under "install_id".
     */
    public static String getDeviceId2(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null and "" alike, so either one leads to the stored id.
        if (TextUtils.isEmpty(id)) {
            id = getStringPref(context, "install_id");
            // getStringPref returns "" for a missing key, so length 0 means no id has been made
            // yet; the new id is saved so later calls return the same value.
            if (id.length() == 0) {
                // A random UUID with its dashes removed, giving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                setStringPref(context, "install_id", id);
            }
        }
        return id;
    }

    /** Random positive int for notification ids and request codes. */
    public static int generateRandomCode() {
        // nextInt(MAX_VALUE - 1) gives 0..MAX_VALUE - 2, and adding 1 gives 1..MAX_VALUE - 1, so
        // the code is never 0 or negative and the sum cannot overflow.
        return random.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * Drops the push subscription of one device on a worker thread (same app tag and port as
     * HostFragment), then forgets its push switch.
     */
    public static void unsubscribeDevice(Context context, final String did) {
        // Application context, so the thread does not keep the caller alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the calling thread; the return code is only logged.
                int ret = DeviceHub.getInstance().enableSubscribe(false, did, "easyringJS", 10001);
                Log.i(TAG, "unsubscribe did:" + did + "--ret:" + ret);
                // Removes the key did + "_switch", for example "abc_switch" for device abc,
                // whatever ret was.
                InputValidator.remove(appContext, did + "_switch");
            }
        }).start();
    }

    public static void unregisterPush(Context context, String did) {
        // Same thread, same unsubscribe call and same key removal as unsubscribeDevice.
        unsubscribeDevice(context, did);
    }

    /** Verification code: 1 to 6 digits. */
    public static boolean isValidVfcode(String code) {
        // The whole string must match: "123456" passes, while "1234567", "12a" and "" fail.
        return code != null && code.matches("[0-9]{1,6}");
    }

    public static boolean isValidPhone(String phone) {
        // The phone number rules live in InputValidator.
        return InputValidator.isPhoneNumber(phone);
    }

    /** Non-null, non-empty and only 0-9. */
    public static boolean isAllDigits(String text) {
        // String.matches must cover the whole text, so "12 3" fails; null and "" fail as well.
        return text != null && text.matches("[0-9]+");
    }

    public static boolean isNumeric(String text) {
        return isAllDigits(text);
    }

    // ---------------------------------------------------------------- storage

    private static String deviceDir(Context context, String did, String sub) {
        // The per-app external folder needs no storage permission and is removed with the app; it
        // is null when shared storage is not available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        // did and sub form two levels, for example <base>/abc/image for device abc.
        File dir = new File(base, did + "/" + sub);
        // mkdirs also creates the did level; if creation fails the method returns null, never a
        // path to a missing folder.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // The trailing slash lets callers append a file name directly.
        return dir.getAbsolutePath() + "/";
    }

    /** App-specific external folder <did>/image/, created, ending with "/"; null when unavailable. */
    public static String getImagePath(Context context, String did) {
        return deviceDir(context, did, "image");
    }

    /**
     * getImageDir, getSnapshotDir, getThumbDir and createImageDir all return the same image
     * folder.
     */
    public static String getImageDir(Context context, String did) {
        return getImagePath(context, did);
    }

    public static String getSnapshotDir(Context context, String did) {
        return getImagePath(context, did);
    }

    public static String getThumbDir(Context context, String did) {
        return getImagePath(context, did);
    }

    public static String createImageDir(Context context, String did) {
        return getImagePath(context, did);
    }

    /** App-specific external folder <did>/video/, created, ending with "/"; null when unavailable. */
    public static String getVideoPath(Context context, String did) {
        return deviceDir(context, did, "video");
    }

    /**
     * Returns the same folder as getVideoPath.
     */
    public static String getRecordDir(Context context, String did) {
        return getVideoPath(context, did);
    }

    /** Writes the bitmap as PNG into dir/name; false on a null dir or an I/O error. */
    public static boolean saveBitmapPng(Bitmap bitmap, String dir, String name) {
        // A null bitmap or name also returns false, before any file is touched.
        if (bitmap == null || dir == null || name == null) {
            return false;
        }
        File folder = new File(dir);
        // dir may be any path, not only one from deviceDir, so the folder is created here if
        // needed.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, name));
            // PNG is lossless, so the quality of 100 has no effect; compress returns false if
            // encoding fails.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveBitmapPng", e);
            return false;
        } finally {
            // The stream is closed on every path, and a failure while closing is only logged and
            // does not change the returned result.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "saveBitmapPng close", e);
                }
            }
        }
    }

    /**
     * saveSnapshot and saveThumb save PNGs exactly as saveBitmapPng does.
     */
    public static boolean saveSnapshot(Bitmap bitmap, String dir, String name) {
        return saveBitmapPng(bitmap, dir, name);
    }

    public static boolean saveThumb(Bitmap bitmap, String dir, String name) {
        return saveBitmapPng(bitmap, dir, name);
    }

    /** Inserts the bitmap into the system picture gallery. */
    public static void saveToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Title and description are both "IMG_" followed by the current time in ms.
        String title = "IMG_" + System.currentTimeMillis();
        // insertImage returns the new item's URI as text, or null on failure; either way the
        // result is only logged.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
        Log.i(TAG, "saveToGallery:" + uri);
    }

    public static Bitmap createVideoThumbnail(String path) {
        // MINI_KIND asks for the smaller thumbnail size; the result can be null when no frame can
        // be read.
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Deletes the folder and everything in it; null-safe. */
    public static void deleteFolder(String path) {
        if (path == null) {
            return;
        }
        // deleteRecursive empties a folder before deleting it, because a folder that still has
        // contents cannot be deleted.
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so the recursion stops
        // there and only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Deletes the device's local picture folder. */
    public static void clearDeviceData(Context context, String did) {
        // Only the image folder is removed; the video folder under the same device id stays.
        deleteFolder(getImagePath(context, did));
    }

    /** Applies a language code ("zh", "en") to the resources configuration; "" keeps the system one. */
    public static void setAppLocale(Context context, String lang) {
        if (TextUtils.isEmpty(lang)) {
            return;
        }
        // Only the language is set, so "zh" gives Chinese with no region.
        Locale locale = new Locale(lang);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Changes the given context's Resources in place; views that are already built keep their
        // old text until they are recreated.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    // ---------------------------------------------------------------- views and window

    private static Drawable drawable(Context context, int resId) {
        // ContextCompat resolves the drawable against the current theme on every API level.
        return ContextCompat.getDrawable(context, resId);
    }

    public static void setDrawableTop(Context context, TextView view, int resId) {
        // WithIntrinsicBounds sizes each drawable to its own size, so no setBounds call is needed;
        // the null arguments clear the other three sides.
        view.setCompoundDrawablesWithIntrinsicBounds(null, drawable(context, resId), null, null);
    }

    public static void setDrawableLeft(Context context, TextView view, int resId) {
        view.setCompoundDrawablesWithIntrinsicBounds(drawable(context, resId), null, null, null);
    }

    public static void setDrawableRight(Context context, TextView view, int resId) {
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable(context, resId), null);
    }

    public static void setTitleDrawable(Context context, TextView view, int resId) {
        // Title icons go to the right of the text.
        setDrawableRight(context, view, resId);
    }

    public static void setTabDrawable(Context context, TextView view, int resId) {
        // Tab icons go above the text.
        setDrawableTop(context, view, resId);
    }

    public static int dpToPx(Context context, float dp) {
        // Both this conversion and the navigation bar height are worked out in DateUtil; these
        // methods only forward.
        return DateUtil.dpToPx(context, dp);
    }

    public static int getNavigationBarHeight(Context context) {
        return DateUtil.getNavigationBarHeight(context);
    }

    /** True when the system shows an on-screen navigation bar. */
    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        // Looks the flag up by name in the framework's own resources; a missing resource gives id
        // 0, and the method then returns false.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    /** Hides the status and navigation bars (immersive, they come back on a swipe). */
    public static void setImmersiveMode(Window window) {
        // The LAYOUT_ flags lay the content out as if the bars were hidden, so it does not jump
        // when they appear. IMMERSIVE_STICKY lets a swipe show the bars briefly and then hides
        // them again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setLowProfileUi(Activity activity) {
        // setLowProfileUi and hideNavigationBar both apply the same immersive flags.
        setImmersiveMode(activity.getWindow());
    }

    public static void hideNavigationBar(Activity activity) {
        setImmersiveMode(activity.getWindow());
    }

    /** Sets the window's full-screen flag, or clears it and shows the system bars again. */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        Window window = activity.getWindow();
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Clearing the flag alone would leave bars hidden by setImmersiveMode; resetting the
            // visibility to VISIBLE clears those flags too.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
}
