/*
 * Shows an exit splash layout, sets the SplashFlagStore flag to true, then finishes itself after
 * 1500 ms; back presses are ignored meanwhile.
 */
package com.teldavan.cardmaster.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.teldavan.cardmaster.R;

public class ExitSplashScreen extends Activity {

    private static int splashDelayMillis = 1500; // 1.5sec

    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen_exit);

        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary);

        SplashFlagStore.saveFlag(this, true);

        getIntent();

        // A Handler built with no argument posts to the looper of the thread running onCreate, the
        // main thread, so finish runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                finish();
            }
        }, splashDelayMillis);

    }
}
