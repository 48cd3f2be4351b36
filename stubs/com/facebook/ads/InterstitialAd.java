// Stand-in for the Facebook Audience Network SDK's InterstitialAd. Nothing is fetched: loadAd marks
// the ad loaded and reports onAdLoaded on the main looper; show() on a loaded ad displays and
// dismisses it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * Ignores the placement ID, which the SDK uses to pick the ad to fetch.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** Returns false when no ad is loaded. */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) listener.onInterstitialDisplayed(this);
        if (listener != null) listener.onInterstitialDismissed(this);
        return true;
    }
}
