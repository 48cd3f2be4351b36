/*
 * Static accessors over one private preferences file that holds the ad-free, VIP, rating and
 * splash flags, plus a connectivity check. The setters use apply, which updates the in-memory
 * values at once and writes to disk later. A read right after a set in the same process therefore
 * sees the new value.
 */
package com.teldavan.cardmaster.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stored purchase states and rating (SharedPreferences), and the network check.
 */
public class NetworkUtils {

    private static final String PREFS = "cardmaster_prefs";

    /**
     * Package-private so that SplashFlagStore writes into the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // True once the remove-ads product is owned
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }

    public static void setAdFree(Context context, boolean adFree) {
        prefs(context).edit().putBoolean("ad_free", adFree).apply();
    }

    // True once the VIP product is owned
    public static boolean isVip(Context context) {
        return prefs(context).getBoolean("vip", false);
    }

    public static void setVip(Context context, boolean vip) {
        prefs(context).edit().putBoolean("vip", vip).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline; DeckTest clears it to reach that path.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Stars given in the rate dialog, 0 when never rated
    public static int getRating(Context context) {
        return prefs(context).getInt("rating", 0);
    }

    public static void saveRating(Context context, int rating) {
        prefs(context).edit().putInt("rating", rating).apply();
    }
}
