/*
 * Stateless static helpers for window colour, date text and outgoing intents. Shares and store
 * pages use the app's own package name, so they follow the application id without code changes.
 */
package com.teldavan.cardmaster.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.format.DateUtils;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Status bar colour, date formats, and the rate / share / store / feedback intents.
 */
public class ThemeUtils {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // The status bar colour only takes effect while the window draws the system bar
        // backgrounds, so the flag is set first.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static String formatDate(long timestamp, String pattern) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe; the
        // pattern uses SimpleDateFormat syntax in the default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }

    // Date and time of one log row
    public static String formatDate(Context context, long timestamp) {
        // Follows the device's date and time settings, such as the 12- or 24-hour clock.
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    // The day of a log header
    public static String formatHeaderDate(Context context, long timestamp) {
        return DateUtils.formatDateTime(context, timestamp,
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }

    // Opens the rating dialog in mode 2: a star saves the rating and closes it
    public static void showRateDialog(Activity activity) {
        Intent intent = new Intent(activity, CloseApp_RateApp.class);
        intent.putExtra("close_app", 2);
        activity.startActivity(intent);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + activity.getPackageName());
        // The chooser makes the user pick an app every time instead of going to a default app.
        activity.startActivity(Intent.createChooser(intent, null));
    }

    // A 1-3 star rating opens a feedback mail
    public static void handleLowRating(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // The subject is the app's visible label, and the mailto URI with no address leaves the
        // recipient to the user.
        intent.putExtra(Intent.EXTRA_SUBJECT,
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString());
        activity.startActivity(intent);
    }

    public static void openStorePage(Activity activity, String packageName) {
        try {
            // The market scheme opens the store app. When no app handles it, startActivity throws
            // ActivityNotFoundException, and the store's web page opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_LINK + packageName)));
        }
    }
}
