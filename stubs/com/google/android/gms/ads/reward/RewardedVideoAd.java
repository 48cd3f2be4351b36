// Stand-in for the Google Mobile Ads SDK's RewardedVideoAd. Nothing is fetched or played: loadAd
// marks the video loaded and reports it on the main looper; show() on a loaded, unpaused video
// reports opened, started, rewarded, completed and closed, and the video is used up.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A class here, whereas in the SDK RewardedVideoAd is an interface.
 */
public final class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean paused;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the ad unit ID and the request.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || paused) return;
        loaded = false;
        // A callback may destroy this ad, so the listener is read again before each call.
        if (listener != null) listener.onRewardedVideoAdOpened();
        if (listener != null) listener.onRewardedVideoStarted();
        if (listener != null) listener.onRewarded(new RewardItem() {
        });
        if (listener != null) listener.onRewardedVideoCompleted();
        if (listener != null) listener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
        paused = true;
    }

    public void resume(Context context) {
        paused = false;
    }

    /** Drops the listener, the loaded video and any pending load. */
    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
