/*
 * Produces and reads the app's date text, making a new US-locale SimpleDateFormat on every call so
 * no formatter state is shared between threads. The day helpers all go through the lenient
 * parseDate and give 0, or the input unchanged, when it fails. Plain dates and "now" use the
 * device time zone, while device timestamps are formatted in GMT. The language and screen-size
 * helpers read the Context's resources, and the navigation-bar height also asks CommUtil.
 */
package com.renmenix.easyringv3.commutil;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text in the forms the screens parse back ("yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss", "yyyy-MM"),
 * the server language code, and a few screen-size helpers.
 */
public class DateUtil {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * A fresh instance each time because SimpleDateFormat keeps state while parsing; Locale.US
     * keeps digits and separators the same whatever the device language is.
     */
    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    // ---------------------------------------------------------------- language

    /** "zh-Hans" for a Chinese locale, else "en" (the rule HostFragment uses). */
    public static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage().toLowerCase();
        // Only the language part is tested, so "zh" with any country gives "zh-Hans"; every other
        // language gives "en".
        return language.endsWith("zh") ? "zh-Hans" : "en";
    }

    public static String getLanguage(Context context) {
        return getLanguageCode(context);
    }

    // ---------------------------------------------------------------- now

    public static String currentDateTime() {
        return format(DATE_TIME).format(new Date());
    }

    public static String currentDate() {
        return format(DATE).format(new Date());
    }

    public static String getToday() {
        return currentDate();
    }

    public static String currentYearMonth() {
        return format("yyyy-MM").format(new Date());
    }

    public static String getCurrentMonth() {
        return currentYearMonth();
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // ---------------------------------------------------------------- parts of "yyyy-MM-dd[ HH:mm:ss]"

    private static Calendar dayCalendar(String date) {
        // The calendar starts in the device zone, and setTime below replaces its current time with
        // the parsed day.
        Calendar cal = Calendar.getInstance();
        Date d = parseDate(date);
        if (d == null) {
            return null;
        }
        cal.setTime(d);
        return cal;
    }

    /** Month 1..12 of "yyyy-MM-dd[ HH:mm:ss]"; 0 when it does not parse. */
    public static int getMonth(String date) {
        Calendar cal = dayCalendar(date);
        // Calendar.MONTH counts from 0, hence the +1: a March date holds 2 and returns 3.
        return cal == null ? 0 : cal.get(Calendar.MONTH) + 1;
    }

    /** Day of month of "yyyy-MM-dd[ HH:mm:ss]"; 0 when it does not parse. */
    public static int getDayOfMonth(String date) {
        Calendar cal = dayCalendar(date);
        return cal == null ? 0 : cal.get(Calendar.DAY_OF_MONTH);
    }

    /** Number of days in the month of "yyyy-MM-dd"; 0 when it does not parse. */
    public static int getDaysInMonth(String date) {
        Calendar cal = dayCalendar(date);
        // getActualMaximum follows leap years, so a February date gives 28 or 29.
        return cal == null ? 0 : cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "yyyy-MM-dd" moved by the given number of days; the input unchanged when it does not parse. */
    public static String addDays(String date, int days) {
        Calendar cal = dayCalendar(date);
        if (cal == null) {
            return date;
        }
        // add carries across month and year ends: day 31 of a 31-day month plus 1 gives the 1st of
        // the next month, and negative values go back.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return format(DATE).format(cal.getTime());
    }

    // ---------------------------------------------------------------- parse

    /** Lenient "y-M-d": month 0 is December of the year before, month 13 January of the next. Null when it does not parse. */
    public static Date parseDate(String date) {
        SimpleDateFormat f = format(DATE);
        // Leniency rolls out-of-range fields over (day 32 becomes the 1st of the next month)
        // instead of failing; parse(String) reads only the leading date, so a trailing " HH:mm:ss"
        // is ignored.
        f.setLenient(true);
        try {
            return f.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd H:m:s" (single-digit fields allowed); null when it does not parse. */
    public static Date parseDateTime(String text) {
        try {
            // Single-letter H, m and s accept one or two digits, so "8:5:3" and "08:05:03" both
            // parse.
            return format("yyyy-MM-dd H:m:s").parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss"; null when it does not parse. */
    public static Date parseDateTime12(String text) {
        try {
            return format(DATE_TIME).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Calendar of "yyyy-MM[-dd]" (day 1 when no day is given); now when it does not parse. */
    public static Calendar parseCalendar(String text) {
        Calendar cal = Calendar.getInstance();
        try {
            // More than 7 characters means a day follows "yyyy-MM"; the shorter pattern sets the
            // day to 1.
            Date d = text.length() > 7 ? format(DATE).parse(text) : format("yyyy-MM").parse(text);
            cal.setTime(d);
        } catch (ParseException e) {
            // now
        }
        // When parsing failed, cal still holds the current time from getInstance.
        return cal;
    }

    // ---------------------------------------------------------------- format

    public static String formatDate(Date date) {
        return format(DATE).format(date);
    }

    public static String formatDateTime(Date date) {
        return format(DATE_TIME).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss" in local time. The flag is false at every call. */
    public static String formatDateTime(long ms, boolean flag) {
        // Uses the device zone, unlike formatGmtDateTime, so the same ms can show a different hour
        // here.
        return format(DATE_TIME).format(new Date(ms));
    }

    public static String formatLocalDateTime(long ms, boolean flag) {
        return formatDateTime(ms, flag);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" in GMT: device times are wall-clock values counted as UTC, so they show
     * unchanged. The flag is false at every call.
     */
    public static String formatGmtDateTime(long ms, boolean flag) {
        SimpleDateFormat f = format(DATE_TIME);
        // In GMT a value counted as 08:00 UTC shows "08:00:00" on every device, whatever its zone.
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    /** "HH:mm:ss" of a device time, in GMT like formatGmtDateTime. The flag is false at every call. */
    public static String formatTimeOfDay(long ms, boolean flag) {
        SimpleDateFormat f = format("HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(ms));
    }

    public static String formatCalendar(Calendar calendar) {
        // The calendar's own time zone is not used; the instant is formatted in the device zone.
        return format(DATE).format(calendar.getTime());
    }

    // ---------------------------------------------------------------- screen sizes

    /** Height of the navigation bar when one is shown, else 0. */
    public static int getNavigationBarHeight(Context context) {
        if (!CommUtil.hasNavigationBar(context)) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system has no such dimen, which also gives 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getBottomOffset(Context context) {
        return getNavigationBarHeight(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10dp at density
        // 2.625 is 26.25, +0.5 is 26.75, cast to 26.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /** Scales a value designed for a 1080-pixel-wide screen to this screen's width. */
    public static int scaleSize(Context context, int px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps integer precision: 100 on a 720-pixel-wide screen
        // gives 72000 / 1080 = 66, truncated.
        return px * dm.widthPixels / 1080;
    }
}
