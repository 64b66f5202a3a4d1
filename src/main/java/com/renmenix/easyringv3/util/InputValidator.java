/*
 * Static helpers grouped by concern. Most public methods are aliases that forward to one core
 * method per group: isPhoneNumber, isEmail, activeNetwork, hasSdCard, decodeString, encodeName,
 * getString and putInt. Changing a core method therefore changes every alias that forwards to it.
 * String reads, int reads, int writes and removals open the "comm" store here directly, while
 * every string write is handed to CommUtil.setStringPref.
 */
package com.renmenix.easyringv3.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.renmenix.easyringv3.commutil.CommUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Input checks (phone, e-mail, password), network and storage state, the text form of names
 * exchanged with the server, and the "comm" preference store (int side and reads with a default).
 */
public class InputValidator {
    /**
     * This is the SharedPreferences file name used by every read, int write and remove in this
     * class.
     */
    private static final String PREFS = "comm";

    // ---------------------------------------------------------------- input checks

    /** Mobile number: digits only, 7 to 15 of them, an optional leading "+". */
    public static boolean isPhoneNumber(String text) {
        // matches must cover the whole text: "+1234567" passes with seven digits, "123456" fails
        // with six, and "123-4567" fails because of the hyphen.
        return text != null && text.matches("\\+?[0-9]{7,15}");
    }

    public static boolean isMobileNumber(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isValidPhone(String text) {
        return isPhoneNumber(text);
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    }

    public static boolean isEmailAddress(String text) {
        return isEmail(text);
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    /** A phone number or an e-mail address. */
    public static boolean isValidAccount(String text) {
        // Null fails both checks, so it gives false.
        return isPhoneNumber(text) || isEmail(text);
    }

    /** 6 to 20 characters. */
    public static boolean isValidPassword(String text) {
        // Length counts UTF-16 chars, so a character outside the BMP counts as two. Null is
        // invalid.
        return text != null && text.length() >= 6 && text.length() <= 20;
    }

    // ---------------------------------------------------------------- network and storage

    private static NetworkInfo activeNetwork(Context context) {
        // A null ConnectivityManager is treated the same as having no active network.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // An active network that exists but is not connected yet counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Connected over Wi-Fi or Ethernet. */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Mobile data and any other network type give false even while connected.
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** External storage is mounted. */
    public static boolean hasSdCard() {
        // Only MEDIA_MOUNTED counts. A read-only mount or any other state gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageReady() {
        return hasSdCard();
    }

    public static boolean isSdCardReady() {
        return hasSdCard();
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the platform dimension by name. getIdentifier returns 0 when it is absent, and
        // in that case 0 is returned instead of a pixel size.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // ---------------------------------------------------------------- server text

    /** Server text to display text: URL-decoded UTF-8; the input unchanged when it does not decode. */
    public static String decodeString(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Also turns '+' into a space, so "a+b%20c" gives "a b c". A bad escape such as "%zz"
            // throws IllegalArgumentException, and the raw text is returned unchanged.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    public static String encodeValue(String text) {
        // Returns decodeString's result, so "a%20b" gives "a b".
        return decodeString(text);
    }

    public static String formatUserName(String text) {
        return decodeString(text);
    }

    /** Server update note to display text (same decoding as decodeString). */
    public static String formatNote(String text) {
        return decodeString(text);
    }

    public static String convertText(String text) {
        return formatNote(text);
    }

    /** Text to its server form: URL-encoded UTF-8 (the inverse of decodeString). */
    public static String encodeName(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Spaces become '+' and non-ASCII characters become their UTF-8 bytes as %XX. For
            // example, "a b" gives "a+b", which decodeString turns back into "a b". UTF-8 is
            // always supported, so the catch exists only because this overload declares the
            // exception.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    public static String normalizeName(String text) {
        return encodeName(text);
    }

    public static String keyFor(String text) {
        return encodeName(text);
    }

    // ---------------------------------------------------------------- preferences

    /** String from the "comm" store, def when absent. */
    public static String getString(Context context, String key, String def) {
        // Opens the store in MODE_PRIVATE on every call and returns def for a missing key. A key
        // stored as an int through putInt makes this getString throw ClassCastException.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, def);
    }

    public static String getPref(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getStringPref(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String readStringPref(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getSavedValue(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getValue(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getStringWithDefault(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String readString(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static String getPrefString(Context context, String key, String def) {
        return getString(context, key, def);
    }

    public static void putString(Context context, String key, String value) {
        // This setter and the six after it all hand the write to CommUtil.setStringPref rather
        // than writing the "comm" store opened in this class.
        CommUtil.setStringPref(context, key, value);
    }

    public static void setStringPref(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    public static void setPref(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    public static void writeStringPref(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    public static void saveStringPref(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    public static void savePref(Context context, String key, String value) {
        CommUtil.setStringPref(context, key, value);
    }

    /** Int from the "comm" store, 0 when absent. */
    public static int getInt(Context context, String key) {
        // A missing key gives 0, so a stored 0 and an absent key look the same to callers.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static int getIntPref(Context context, String key) {
        return getInt(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // getInt right after this sees the new value, but no success result is returned.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static void saveInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void saveIntPref(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not present changes nothing.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
