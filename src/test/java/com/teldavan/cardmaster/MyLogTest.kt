/*
 * Checks the My Log tab, which lists saved readings grouped under day headers, newest first. A
 * reading is stored when a spread or result screen is left with Back. An already open log picks it
 * up from an ADD_LOG broadcast, or when the log tab is selected again. Rows are compared as
 * strings, either a header's text or a reading's type label, and the LogDatabase contents are
 * checked alongside.
 */
package com.teldavan.cardmaster

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import app.reading.model.LogDatabase
import app.reading.model.ReadingRecord
import com.teldavan.cardmaster.SpreadScreensTest.Companion.rows
import com.teldavan.cardmaster.SpreadScreensTest.Companion.text
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.Res1c5c
import com.teldavan.cardmaster.activity.TarotSpreadDeck
import com.teldavan.cardmaster.activity.spreads.CelticCrossWork
import com.teldavan.cardmaster.activity.spreads.TreeOfLifeWork
import com.teldavan.cardmaster.utils.ThemeUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyLogTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun select(a: MainActivity, tab: Int) {
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openLog() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { select(it, 3) }

    /**
     * Header rows get an H: prefix so they can be told apart from reading rows within one list of
     * strings.
     */
    private fun shown(a: MainActivity) = rows(a.findViewById<RecyclerView>(R.id.log_list)).map {
        if (it.findViewById<View>(R.id.txtHeader) != null) "H:" + text(it, R.id.txtHeader) else text(it, R.id.tv_type)
    }

    @Test fun backOnSpread_addsReadingUnderTodaysHeader() {
        val a = openLog()
        assertEquals(emptyList<String>(), shown(a))
        // Leaving each spread with Back stores its reading. Celtic Cross is stored first, so it
        // sits below Tree of Life in the newest-first list.
        Robolectric.buildActivity(CelticCrossWork::class.java).setup().get().onBackPressed()
        Robolectric.buildActivity(TreeOfLifeWork::class.java).setup().get().onBackPressed()
        // The broadcast makes the already open log reload before its rows are read.
        a.sendBroadcast(Intent("ADD_LOG"))
        shadowOf(Looper.getMainLooper()).idle()
        val today = "H:" + ThemeUtils.formatHeaderDate(a, System.currentTimeMillis())
        assertEquals(listOf(today, "Tree of Life", "Celtic Cross"), shown(a))
        // The stored types, newest first, are 32 for the later Tree of Life and 31 for Celtic
        // Cross.
        assertEquals(listOf(32, 31), LogDatabase(app).notes.map { it.readingType })
    }

    @Test fun readingsFinishedBeforeLogIsOpenedOrAfterTabSwitches_areListedOnce() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        a.findViewById<View>(R.id.btndraw).performClick()
        // The deck is built from the Intent the draw button produced, so it carries that draw's
        // reading type.
        val deck = Robolectric.buildActivity(TarotSpreadDeck::class.java, shadowOf(a).nextStartedActivity).setup().get()
        DeckTest.pick(deck, 1)
        deck.findViewById<View>(R.id.btnstart).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The result screen's Intent is taken from the application's shadow because it was started
        // through the application context, not the activity.
        Robolectric.buildActivity(Res1c5c::class.java, shadowOf(app).nextStartedActivity).setup().get().onBackPressed()
        // Opens the log and then other tabs before the next spread, so the final return to the log
        // must not list the first reading twice.
        for (tab in listOf(3, 0, 2)) select(a, tab)
        // Row 1 of the spreads list opens Tree of Life, as the later assertion confirms.
        rows(a.findViewById<RecyclerView>(R.id.spreadrecycler))[1].findViewById<View>(R.id.spread_item).performClick()
        Robolectric.buildActivity(TreeOfLifeWork::class.java, shadowOf(a).nextStartedActivity).setup().get().onBackPressed()
        select(a, 3)
        val today = "H:" + ThemeUtils.formatHeaderDate(a, System.currentTimeMillis())
        assertEquals(listOf(today, "Tree of Life", a.getString(R.string.daily_tarot_draw)), shown(a))
        assertEquals(listOf(32, 102), LogDatabase(app).notes.map { it.readingType })
    }

    @Test fun dayHeaders_groupConsecutiveRecordsPerDay() {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        val db = LogDatabase(app)
        // Two records from two days ago and one from now. The list shows today's header with one
        // reading, then the older day's header with its two readings in reverse insertion order:
        // 102 before 34.
        db.insertNote(ReadingRecord(0, 34, now - 2 * day))
        db.insertNote(ReadingRecord(0, 102, now - 2 * day))
        db.insertNote(ReadingRecord(0, 211, now))
        val a = openLog()
        assertEquals(listOf("H:" + ThemeUtils.formatHeaderDate(a, now), a.getString(R.string.life),
                "H:" + ThemeUtils.formatHeaderDate(a, now - 2 * day), a.getString(R.string.daily_tarot_draw), "Find Love"), shown(a))
    }
}
