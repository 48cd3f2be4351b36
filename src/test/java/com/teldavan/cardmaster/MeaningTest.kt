/*
 * Exercises the card-meaning list: suit filter buttons, the search box and the expandable meaning
 * row. Expected texts come from the same asset JSON the screen reads. Filtered results arrive
 * asynchronously, so every read goes through shown, which polls until the expected row count
 * appears. The last steps check that a row's open state belongs to its card and survives a search
 * change.
 */
package com.teldavan.cardmaster

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.teldavan.cardmaster.SpreadScreensTest.Companion.rows
import com.teldavan.cardmaster.SpreadScreensTest.Companion.text
import com.teldavan.cardmaster.activity.MeaningOfAllCard
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeaningTest {
    // The list filter publishes from a worker thread: wait for the list to settle
    private fun names(a: MeaningOfAllCard, n: Int) = shown(a, n).map { text(it, R.id.oc_card_name) }
    /**
     * Polls up to 201 times, idling the main looper and then sleeping 10 ms, for about two seconds
     * in all. If the count never matches, it returns the last rows seen, so the caller's assertion
     * reports what was actually on screen.
     */
    private fun shown(a: MeaningOfAllCard, n: Int): List<View> {
        var r = emptyList<View>()
        for (t in 0..200) {
            shadowOf(Looper.getMainLooper()).idle()
            r = rows(a.findViewById<RecyclerView>(R.id.card_show_list))
            if (r.size == n) break
            Thread.sleep(10)
        }
        return r
    }

    @Test fun suitFilters_search_tapShowsMeaning() {
        val a = Robolectric.buildActivity(MeaningOfAllCard::class.java).setup().get()
        val json = JSONObject(a.assets.open("en/MeaningsOfAllTarotCards.json").bufferedReader().readText())
        // The default list has 22 rows, headed by The Fool.
        assertEquals("The Fool", names(a, 22)[0])
        val filters = intArrayOf(R.id.filter2, R.id.filter3, R.id.filter4, R.id.filter5)
        for ((i, suit) in listOf("Wands", "Cups", "Swords", "Pentacles").withIndex()) {
            a.findViewById<View>(filters[i]).performClick()
            val rows = shown(a, 14)
            assertEquals(14, rows.size)
            assertTrue(rows.all { text(it, R.id.oc_card_name).endsWith(suit) })
            // The meaning key is the suit's letter plus 01; for example, index 1 gives c01, the
            // text for the first Cups row.
            assertEquals(json.getString("wcsp"[i] + "01"), text(rows[0], R.id.oc_result))
        }
        // Search applies within the current suit filter, so "king" under Pentacles yields one row.
        a.findViewById<EditText>(R.id.search_bar).setText("king")
        assertEquals(listOf("King of Pentacles"), names(a, 1))
        a.findViewById<View>(R.id.filter1).performClick()
        // Waits for the 22 default rows to return before searching again, so the next result is
        // not compared against a stale list.
        names(a, 22)
        // Matching ignores case, because "TOW" finds The Tower.
        a.findViewById<EditText>(R.id.search_bar).setText("TOW")
        assertEquals(listOf("The Tower"), names(a, 1))
        val row = rows(a.findViewById(R.id.card_show_list))[0]
        val meaning = row.findViewById<View>(R.id.bd_ll_res)
        assertEquals(View.GONE, meaning.visibility)
        row.findViewById<View>(R.id.ll_ans).performClick()
        assertEquals(View.VISIBLE, meaning.visibility)
        // The Tower's meaning is stored under key m16.
        assertEquals(json.getString("m16"), text(row, R.id.oc_result))
        row.findViewById<View>(R.id.ll_ans).performClick()
        assertEquals(View.GONE, meaning.visibility)
        // The open state follows the card, not the reused row
        row.findViewById<View>(R.id.ll_ans).performClick()
        a.findViewById<EditText>(R.id.search_bar).setText("")
        assertEquals(listOf("The Tower"), shown(a, 22)
            .filter { it.findViewById<View>(R.id.bd_ll_res).visibility == View.VISIBLE }.map { text(it, R.id.oc_card_name) })
        a.findViewById<EditText>(R.id.search_bar).setText("TOW")
        assertEquals(View.VISIBLE, shown(a, 1)[0].findViewById<View>(R.id.bd_ll_res).visibility)
    }
}
