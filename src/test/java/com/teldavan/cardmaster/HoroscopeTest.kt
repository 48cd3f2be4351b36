/*
 * Walks the four horoscope sub-tabs of the main screen in order. Each tap must move the seek bar
 * to a fixed position and show only that tab's panel. The draw button must then open the deck
 * screen with that tab's reading type.
 */
package com.teldavan.cardmaster

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.TarotSpreadDeck
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HoroscopeTest {
    @Test fun subTabsMoveSeekBarAndDrawOpensDeckWithType() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = listOf(R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4)
        val panels = listOf(R.id.ll_daily, R.id.ll_monthly, R.id.ll_birthday, R.id.ll_thisyear)
        val seek = main.findViewById<SeekBar>(R.id.mySeekBar)
        // The types do not follow tab order by value: tab1 pairs with 102, tab2 with 101, tab3
        // with 104 and tab4 with 103, and the seek positions are 12, 37, 62 and 88.
        for ((i, type) in listOf(102, 101, 104, 103).withIndex()) {
            main.findViewById<View>(tabs[i]).performClick()
            // Advancing 500 ms of looper time lets any delayed seek bar or panel update run before
            // the values are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(listOf(12, 37, 62, 88)[i], seek.progress)
            // Builds the expected list with VISIBLE at index i and GONE elsewhere; for example, i
            // = 2 gives GONE, GONE, VISIBLE, GONE for daily, monthly, birthday and this-year.
            assertEquals(panels.map { if (it == panels[i]) View.VISIBLE else View.GONE }, panels.map { main.findViewById<View>(it).visibility })
            main.findViewById<View>(R.id.btndraw).performClick()
            val next = shadowOf(main).nextStartedActivity
            assertEquals(TarotSpreadDeck::class.java.name, next.component!!.className)
            assertEquals(type, next.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0))
        }
    }
}
