/*
 * Drives CloseApp_RateApp, whose close_app extra selects its dialog: with no extra it shows the
 * close-app dialog, and with 1 it shows the star dialog. A star tap stores its count through
 * NetworkUtils and finishes the screen. In mode 2 a tap also starts a follow-up: mail for 1 to 3
 * stars, or the store page for 4 or 5.
 */
package com.teldavan.cardmaster

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.teldavan.cardmaster.utils.CloseApp_RateApp
import com.teldavan.cardmaster.utils.NetworkUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RateDialogTest {
    private val stars = intArrayOf(R.id.imgStar1Rate, R.id.imgStar2Rate, R.id.imgStar3Rate, R.id.imgStar4Rate, R.id.imgStar5Rate)
    /**
     * A null mode leaves the extra off entirely, which exercises the screen's default.
     */
    private fun open(mode: Int?): CloseApp_RateApp {
        val i = Intent(org.robolectric.RuntimeEnvironment.getApplication(), CloseApp_RateApp::class.java)
        if (mode != null) i.putExtra("close_app", mode)
        return Robolectric.buildActivity(CloseApp_RateApp::class.java, i).setup().get()
    }
    private fun shown(a: CloseApp_RateApp, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    @Test fun rateMode_storesStars_lowMailsHighOpensStore() {
        // Builds a fresh screen for each rating because every star tap finishes the activity.
        for (n in 5 downTo 1) {
            val a = open(2)
            a.findViewById<View>(stars[n - 1]).performClick()
            assertEquals(n, NetworkUtils.getRating(a))
            val next = shadowOf(a).nextStartedActivity
            // Ratings of 3 or less start ACTION_SENDTO with a bare mailto: URI; 4 and 5 open the
            // market details URI for this package.
            if (n <= 3) assertEquals("mailto:", next.dataString.also { assertEquals(Intent.ACTION_SENDTO, next.action) })
            else assertEquals("market://details?id=" + a.packageName, next.dataString)
            assertTrue(a.isFinishing)
        }
        // A fresh mode-2 screen starts with the first star selected and the other four unselected,
        // while mode 1 starts with all five unselected.
        val a = open(2)
        stars.forEachIndexed { i, id ->
            val res = if (i == 0) R.drawable.ic_star_selected else R.drawable.ic_star_un_selected
            assertEquals(res, shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId)
        }
    }

    @Test fun modes_closeAsksToLeave_rateModeOneFinishesAffinity() {
        val close = open(null)
        assertTrue(shown(close, R.id.lnDialogCloseApp))
        assertFalse(shown(close, R.id.lnDialogRateApp))
        // Declining finishes the screen, just as the yes button does below.
        close.findViewById<View>(R.id.btNoCloseApp).performClick()
        assertTrue(close.isFinishing)
        val yes = open(0)
        yes.findViewById<View>(R.id.btYesCloseApp).performClick()
        assertTrue(yes.isFinishing)
        val rate = open(1)
        assertTrue(shown(rate, R.id.lnDialogRateApp))
        assertFalse(shown(rate, R.id.lnDialogCloseApp))
        stars.forEach { assertEquals(R.drawable.ic_star_un_selected, shadowOf(rate.findViewById<ImageView>(it).drawable).createdFromResId) }
        rate.findViewById<View>(stars[3]).performClick()
        assertTrue(rate.isFinishing)
        assertEquals(4, NetworkUtils.getRating(rate))
    }
}
