/*
 * A splash activity that starts loading an interstitial ad, marks MainActivity as alive, counts
 * missing permissions, and after a three-second countdown routes either to MainActivity or to
 * NewVipActivity. Ad loading tries Facebook first and moves to AdMob only from the Facebook error
 * callback. Both ad objects are static so the static showInterstitial can reach whichever one
 * finished loading. The countdown is cancelled in onDestroy so the routing cannot run for a
 * destroyed activity.
 */
package com.teldavan.cardmaster.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.teldavan.cardmaster.R;
import com.teldavan.cardmaster.activity.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * countDeniedPermissions walks this array, so adding an entry adds it to the count.
     */
    String[] requiredPermissions = {Manifest.permission.RECORD_AUDIO};

    int deniedPermissionCount;
 
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    public static InterstitialAd facebookInterstitial;


    CountDownTimer countDownTimer;

    /**
     * Back is ignored, so the splash ends only through the countdown.
     */
    @Override
    public void onBackPressed() {

    }

    private void loadFacebookInterstitial() {
        try {
            // The listener is attached before loadFacebookAd runs, so a load failure reaches
            // onError.
            facebookInterstitial = new InterstitialAd(this, getString(R.string.INTER_FB));
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // This is the only path into AdMob loading, so adMobInterstitial stays null
                    // unless the Facebook load reports an error.
                    loadAdMobInterstitial();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            };
            facebookInterstitial.setAdListener(interstitialAdListener);

            loadFacebookAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ADMOB METHODS
    private void loadAdMobInterstitial() {
        try {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(getString(R.string.INTER_G));

            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });

            loadAdMobRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFacebookAd() {
        try {
            // Ad-free users still get the ad object and its listener, but no request is sent, so
            // nothing is loaded for showInterstitial to show.
            if (!NetworkUtils.isAdFree(this)) {
                facebookInterstitial.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdMobRequest() {
        try {
            if (!NetworkUtils.isAdFree(this)) {
                AdRequest adRequest;
                // Non-personalized extras are added only when consent is not PERSONALIZED and the
                // user is in the EEA or the location is unknown; e.g. UNKNOWN consent in the EEA
                // gets them, while PERSONALIZED consent, or any status outside the EEA, gets a
                // plain request. The comparison is on the enum's string form.
                if (!ConsentInformation
                        .getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())
                        && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, NativeAds.getNonPersonalizedExtras())
                            .build();
                } else {
                    adRequest = new AdRequest.Builder()
                            .build();
                }

                adMobInterstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a loaded AdMob ad, then a loaded Facebook ad; if neither has finished loading, the
     * call does nothing.
     */
    public static void showInterstitial() {
        try {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void countDeniedPermissions() {
        // Reset first so repeated calls give the current count instead of adding to the previous
        // one.
        deniedPermissionCount = 0;
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, requiredPermissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissionCount = deniedPermissionCount + 1;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.teldavan.cardmaster.R.layout.activity_splash_screen);
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary);

        // LOAD INTERSTITIAL
        loadFacebookInterstitial();

        // Sets MainActivity's shared alive flag before the main screen opens.
        MainActivity.Companion.setActivity(true);


        // CHECK PERMISSIONS
        checkPermissionsIfNeeded(false);

        // Fires onFinish once after 3000 ms; the 1000 ms ticks do nothing. An ad still loading at
        // that moment is not shown.
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                if (NetworkUtils.isVip(getApplicationContext())) {

                    // finish only schedules this activity's end, so startActivity still runs from
                    // its context; VIP users go straight to MainActivity with no ad.
                    finish();
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));

                } else {
                    finish();
                    startActivity(new Intent(SplashScreenActivity.this, NewVipActivity.class));

                    showInterstitial();
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // CANCEL COUNTER
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * With askAgain false it only recounts denied permissions; with true it does nothing.
     */
    private void checkPermissionsIfNeeded(boolean askAgain) {
        if (!askAgain) {
            countDeniedPermissions();
        }
    }
}
