/*
 * Starts the launcher activity under Robolectric, follows each activity it starts until none
 * starts another, then prints the last screen's class and visible text. Each screen is fully set
 * up, and the main looper is advanced four seconds so that delayed work, such as a splash timer,
 * can fire before the next start is read.
 */
package com.teldavan.cardmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the MAIN/LAUNCHER activity as Android does, lets the splash timer
 * run, and prints the screen it reached. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            System.out.println("started " + activity.getClass().getSimpleName());
            // Four seconds of simulated time: a delay longer than that would not fire, and the
            // loop would stop at this screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // getNextStartedActivity takes one queued intent and returns null once none is left,
            // which ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so returning here skips every descendant.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
