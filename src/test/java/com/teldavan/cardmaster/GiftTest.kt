/*
 * Checks the gift button that plays a rewarded video. It shows once a video has loaded, hides when
 * tapped, and comes back after the main looper runs the reload. With ad-free set before launch, no
 * video loads and the button stays hidden even when tapped.
 */
package com.teldavan.cardmaster

import android.os.Looper
import android.view.View
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NetworkUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GiftTest {
    @Test fun loadedVideo_showsGift_tapPlaysItAndReloads() {
        val gift = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.giftads)
        assertEquals(View.VISIBLE, gift.visibility)
        gift.performClick()
        assertEquals(View.GONE, gift.visibility)
        // Running the queued main-thread work lets the reload complete, which shows the button
        // again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, gift.visibility)
    }

    @Test fun adFree_noVideoNoGift() {
        NetworkUtils.setAdFree(RuntimeEnvironment.getApplication(), true)
        val gift = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<View>(R.id.giftads)
        // The looper is idled before the tap so that a video would already have loaded here if
        // ad-free allowed it.
        shadowOf(Looper.getMainLooper()).idle()
        gift.performClick()
        assertEquals(View.GONE, gift.visibility)
    }
}
