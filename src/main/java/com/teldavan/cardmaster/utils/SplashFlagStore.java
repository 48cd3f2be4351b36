/*
 * Writes the splash flag under its own key into the NetworkUtils preferences file, asynchronously
 * through apply.
 */
package com.teldavan.cardmaster.utils;

import android.content.Context;

/**
 * Keeps the flag the exit splash sets, in the same preferences as NetworkUtils.
 */
public class SplashFlagStore {

    public static void saveFlag(Context context, boolean flag) {
        NetworkUtils.prefs(context).edit().putBoolean("splash_flag", flag).apply();
    }
}
