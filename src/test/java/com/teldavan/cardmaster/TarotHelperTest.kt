/*
 * Checks TarotHelper's text lookup and its reading titles. Absent keys, null keys and unparsable
 * input give empty strings, and each valid code has its own non-empty title.
 */
package com.teldavan.cardmaster

import app.reading.model.TarotHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TarotHelperTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test fun parseTextsGivesEmptyForMissingKeys() {
        // Output keeps the key positions, so the null key still gets an empty entry.
        assertArrayEquals(arrayOf("Go on.", "", ""), TarotHelper.parseTexts("{\"m00_past\":\"Go on.\"}", arrayOf("m00_past", "m00_now", null)))
        assertArrayEquals(arrayOf("", ""), TarotHelper.parseTexts("", arrayOf("m00_past", "m01_past")))
    }

    @Test fun readingTitlesForEveryCode() {
        // 31–37 are the spreads, 101–104 the timed readings, and 211–243 the types of groups 21 to
        // 24; for example, 211 is life.
        val codes = (31..37) + (101..104) + (211..216) + (221..226) + (231..235) + (241..243)
        val titles = codes.map { TarotHelper.getReadingTitle(app, it) }
        assertTrue(titles.all { it.isNotEmpty() })
        assertEquals(codes.size, titles.toSet().size)
        assertEquals(listOf(R.string.celticcross, R.string.rela_pur, R.string.tarot_monthly, R.string.daily_tarot_draw, R.string.tarot_this_year,
            R.string.tarot_birthday, R.string.life, R.string.yesorno).map { app.getString(it) },
            listOf(31, 37, 101, 102, 103, 104, 211, 243).map { TarotHelper.getReadingTitle(app, it) })
        // Codes outside every block give empty titles.
        assertEquals(listOf("", "", ""), listOf(0, 105, 217).map { TarotHelper.getReadingTitle(app, it) })
    }
}
