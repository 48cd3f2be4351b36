/*
 * Launches the splash screen as the launcher would and checks where it goes after its delay. A
 * non-VIP user gets NewVipActivity and the Facebook interstitial is shown; a VIP user gets
 * MainActivity and the loaded ad stays unshown. The splash screen's static interstitials are
 * cleared first so that no ad carries over between tests.
 */
package com.teldavan.cardmaster

import android.os.Looper
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.NewVipActivity
import com.teldavan.cardmaster.utils.SplashScreenActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun reset() {
        SplashScreenActivity.adMobInterstitial = null
        SplashScreenActivity.facebookInterstitial = null
    }

    // Launches the MAIN/LAUNCHER activity as Android does; nothing opens before 3 s
    private fun launch(vip: Boolean): Pair<SplashScreenActivity, String?> {
        NetworkUtils.setVip(app, vip)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashScreenActivity::class.java.name, launcher.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, launcher).setup().get()
        // By 2.9 s the interstitial has loaded, but nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(SplashScreenActivity.facebookInterstitial!!.isAdLoaded)
        // Another 200 ms reaches 3.1 s, past the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return splash to shadowOf(app).nextStartedActivity?.component?.className
    }

    @Test fun nonVipGetsVipOfferAndInterstitial() {
        val (splash, next) = launch(false)
        assertEquals(NewVipActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
        // The interstitial's show() clears its loaded flag, so false means the ad was shown.
        assertFalse(SplashScreenActivity.facebookInterstitial!!.isAdLoaded)
    }

    @Test fun vipGetsMainScreenWithoutInterstitial() {
        val (splash, next) = launch(true)
        assertEquals(MainActivity::class.java.name, next)
        assertTrue(splash.isFinishing)
        // Still loaded, because VIP skips the interstitial.
        assertTrue(SplashScreenActivity.facebookInterstitial!!.isAdLoaded)
    }
}
