/*
 * Static helpers the screens call to fill ad containers and to build request extras. The ad-free
 * flag comes from the NetworkUtils preferences, so once setAdFree(true) is stored, every container
 * passed in is hidden.
 */
package com.teldavan.cardmaster.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import app.ads.AdSize;

/**
 * Fills the screens' native-ad containers and builds the non-personalized ad extras.
 */
public class NativeAds {

    // Hides the container for ad-free users, else puts a medium-rectangle ad view in it
    public static void loadNativeAd(ViewGroup container, Activity activity, boolean show) {
        if (!show || NetworkUtils.isAdFree(activity)) {
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // Clearing the container first keeps a single ad view in it even when the method runs
        // again for the same container.
        container.removeAllViews();
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    // Request extras asking for non-personalized ads
    public static Bundle getNonPersonalizedExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
