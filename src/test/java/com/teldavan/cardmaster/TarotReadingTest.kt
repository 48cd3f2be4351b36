/*
 * Follows the reading flow from MainActivity's second tab. Three group buttons open the type list
 * with groups 21 to 23, and get-answer opens the VIP offer. Group 21's list shows six types, and a
 * row opens ChooseType with its reading code. ChooseType starts TarotSpreadDeck with one card in
 * answer mode, or with three cards after the timeline is tapped, and some types hide the timeline.
 * chooseType builds ChooseType straight from a reading type extra.
 */
package com.teldavan.cardmaster

import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.activity.ChooseType
import com.teldavan.cardmaster.activity.ListTReadingType
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.TarotSpreadDeck
import com.teldavan.cardmaster.utils.NewVipActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TarotReadingTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun chooseType(type: Int) = Robolectric.buildActivity(ChooseType::class.java,
        Intent(app, ChooseType::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, type)).setup().get()

    @Test fun groupsOpenTypeListsAndGetAnswerOpensVipOffer() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 1 is the second tab.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        for ((id, group) in listOf(R.id.life to 21, R.id.relationship to 22, R.id.spiritual to 23)) {
            main.findViewById<View>(id).performClick()
            // Each intent is popped right after its click, so the intents of different clicks
            // cannot be mixed up.
            val next = shadowOf(main).nextStartedActivity
            assertEquals(ListTReadingType::class.java.name, next.component!!.className)
            assertEquals(group, next.getIntExtra(TarotHelper.EXTRA_GROUP, 0))
        }
        main.findViewById<View>(R.id.getanswer).performClick()
        // No VIP is stored, so get-answer starts the VIP offer.
        assertEquals(NewVipActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test fun rowOpensChooseTypeWhichOpensDeck() {
        val list = Robolectric.buildActivity(ListTReadingType::class.java,
            Intent(app, ListTReadingType::class.java).putExtra(TarotHelper.EXTRA_GROUP, 21)).setup().get()
        val rows = list.findViewById<LinearLayout>(R.id.llcontent_type)
        assertEquals(listOf(R.string.life, R.string.money, R.string.health, R.string.focus, R.string.success, R.string.luck).map { app.getString(it) },
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvname).text.toString() })
        // Row 2 is health, the third type of group 21, so its code is 21 × 10 + 3 = 213.
        rows.getChildAt(2).findViewById<View>(R.id.llitem).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(ChooseType::class.java.name, next.component!!.className)
        assertEquals(213, next.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0))
        // Built straight from the code that the row sent.
        val choose = chooseType(213)
        assertEquals(app.getString(R.string.health), choose.title.toString())
        // Default: one-card answer; after tapping the timeline: three cards
        for ((tap, count) in listOf(null to 1, R.id.ll_timeline to 3)) {
            // The tap happens on the same screen, so the second start sees the three-card choice.
            tap?.let { choose.findViewById<View>(it).performClick() }
            choose.findViewById<View>(R.id.btnstart).performClick()
            val deck = shadowOf(choose).nextStartedActivity
            assertEquals(TarotSpreadDeck::class.java.name, deck.component!!.className)
            assertEquals(213, deck.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0))
            assertEquals(count, deck.getIntExtra(TarotHelper.EXTRA_CARD_COUNT, 0))
            // Answer mode is on only for the one-card draw.
            assertEquals(count == 1, deck.getBooleanExtra(TarotHelper.EXTRA_ANSWER_MODE, false))
        }
    }

    // Types with only the one-card answer hide the timeline
    @Test fun answerOnlyTypesHideTimeline() {
        // 211 and 224 keep the timeline, while 225, 233 and 241 to 243 are answer-only; the
        // assertion message names the failing type.
        for (type in listOf(211, 224, 225, 233, 241, 242, 243))
            assertEquals("$type", if (type in listOf(225, 233, 241, 242, 243)) View.GONE else View.VISIBLE,
                chooseType(type).findViewById<View>(R.id.ll_timeline).visibility)
    }
}
