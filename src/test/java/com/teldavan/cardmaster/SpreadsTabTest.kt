/*
 * Checks the spread list on MainActivity's third tab. Each of the seven rows starts its own screen
 * with a number from 31 to 37. With no network, the first four rows still open while the last
 * three show a lock and start NewVipActivity. spreadList lays the list out through
 * SpreadScreensTest.rows so every row is a child.
 */
package com.teldavan.cardmaster

import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.SpreadScreensTest.Companion.rows
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.spreads.*
import com.teldavan.cardmaster.utils.NewVipActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SpreadsTabTest {
    /**
     * Kept in row order, because row i must start screens[i].
     */
    private val screens = listOf(CelticCrossWork::class.java, TreeOfLifeWork::class.java, MakingDecisionWork::class.java,
            FindLoveWork::class.java, KeysOfLifeWork::class.java, RelationshipPotentiaWork::class.java, RelationshipPurposeWork::class.java)

    private fun spreadList(): Pair<MainActivity, List<View>> {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tabs are zero-based, so 2 is the third tab.
        a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return a to rows(a.findViewById<RecyclerView>(R.id.spreadrecycler))
    }

    @Test fun sevenSpreads_openTheirScreens() {
        val (a, rows) = spreadList()
        assertEquals(7, rows.size)
        rows.forEachIndexed { i, row ->
            row.findViewById<View>(R.id.spread_item).performClick()
            val next = shadowOf(a).nextStartedActivity
            assertEquals(screens[i].name, next.component!!.className)
            // Row i sends 31 + i, for example 31 for Celtic Cross and 37 for relationship purpose.
            assertEquals(31 + i, next.getIntExtra(TarotHelper.EXTRA_NUMBER, 0))
        }
    }

    @Test fun offline_lockedSpreadsOpenVipOffer() {
        val (a, rows) = spreadList()
        shadowOf(a.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        rows.forEachIndexed { i, row ->
            assertEquals(if (i < 4) View.GONE else View.VISIBLE, row.findViewById<View>(R.id.ic_lock).visibility)
            row.findViewById<View>(R.id.spread_item).performClick()
            val next = shadowOf(a).nextStartedActivity.component!!.className
            assertEquals(if (i < 4) screens[i].name else NewVipActivity::class.java.name, next)
        }
    }
}
