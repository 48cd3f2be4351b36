/*
 * Robolectric tests of the deck screen, TarotSpreadDeck. Each test builds it for a reading type
 * code, taps card backs through pick, presses start through start, and checks the intent it
 * launches. The codes are those of TarotHelper.getReadingTitle, such as 101 for the monthly title
 * and 104 for the birthday title. The ad-free flag lives in preferences, so reset puts it back to
 * false after each test.
 */
package com.teldavan.cardmaster

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import app.adapter.CardBackAdapter
import app.reading.model.Card
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.activity.Res1c5c
import com.teldavan.cardmaster.activity.TarotCardResult
import com.teldavan.cardmaster.activity.TarotSpreadDeck
import com.teldavan.cardmaster.utils.NetworkUtils
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeckTest {
    private val app = RuntimeEnvironment.getApplication()

    @After fun reset() = NetworkUtils.setAdFree(app, false)

    /**
     * setup runs create, start and resume, so the grid is laid out and clickable when the test
     * begins; deckOf returns the controller so that the activity can be destroyed.
     */
    private fun deckOf(type: Int) = Robolectric.buildActivity(TarotSpreadDeck::class.java,
        Intent(app, TarotSpreadDeck::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, type)).setup()
    private fun deck(type: Int) = deckOf(type).get()

    private fun start(deck: TarotSpreadDeck): Intent? {
        // The assertion stops the test if the button is hidden, as it is before enough cards have
        // been picked.
        val start = deck.findViewById<View>(R.id.btnstart)
        assertEquals(View.VISIBLE, start.visibility)
        start.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null when the click started no activity, as on the offline path.
        return shadowOf(app).nextStartedActivity
    }

    @Test fun dailyPicksOneCardAndOpensRes1c5c() {
        val deck = deck(102)
        // 22 backs, because the reading deck is the Major Arcana.
        assertEquals(22, deck.findViewById<RecyclerView>(R.id.card_list).adapter!!.itemCount)
        assertEquals(View.GONE, deck.findViewById<View>(R.id.video_play).visibility)
        pick(deck, 1)
        val next = start(deck)!!
        assertEquals(Res1c5c::class.java.name, next.component!!.className)
        assertEquals(102, next.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0))
        // The picked cards travel as a Serializable list under EXTRA_CARDS.
        val cards = next.getSerializableExtra(TarotHelper.EXTRA_CARDS) as ArrayList<*>
        assertEquals(1, cards.size)
        assertTrue((cards[0] as Card).cardId in TarotHelper.getCardIds())
    }

    @Test fun monthlyPicksFiveCardsAndOpensTarotCardResult() {
        val deck = deck(101)
        assertEquals(deck.getString(R.string.draw5cards), deck.findViewById<android.widget.TextView>(R.id.cardDraw).text.toString())
        pick(deck, 4)
        // Four of the five picks still leave start hidden.
        assertNotEquals(View.VISIBLE, deck.findViewById<View>(R.id.btnstart).visibility)
        pick(deck, 1)
        val next = start(deck)!!
        assertEquals(TarotCardResult::class.java.name, next.component!!.className)
        // Five distinct ids, so no card is dealt twice.
        assertEquals(5, (next.getSerializableExtra(TarotHelper.EXTRA_CARDS) as ArrayList<*>).map { (it as Card).cardId }.distinct().size)
    }

    @Test fun shuffleDealsAgain() {
        val deck = deck(101)
        pick(deck, 2)
        // Two picks already make res3 visible. After the shuffle, all five slot views are gone and
        // every back in view is shown again.
        assertEquals(View.VISIBLE, deck.findViewById<View>(R.id.res3).visibility)
        deck.findViewById<View>(R.id.btnshuffle).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (id in listOf(R.id.res1, R.id.res2, R.id.res3, R.id.res4, R.id.res5))
            assertEquals(View.GONE, deck.findViewById<View>(id).visibility)
        val grid = deck.findViewById<RecyclerView>(R.id.card_list)
        assertTrue((0 until grid.childCount).all { grid.getChildAt(it).findViewById<View>(R.id.cardback).visibility == View.VISIBLE })
        pick(deck, 5)
        // Five new picks then give exactly five cards, so picks made before the shuffle are not
        // carried over.
        assertEquals(5, (start(deck)!!.getSerializableExtra(TarotHelper.EXTRA_CARDS) as ArrayList<*>).size)
    }

    // A recycled holder follows its new card: a picked back hides only its own card
    @Test fun reboundHolderShowsItsOwnCard() {
        val grid = deck(101).also { pick(it, 1) }.findViewById<RecyclerView>(R.id.card_list)
        val adapter = grid.adapter as CardBackAdapter
        // The holder with a hidden back is the one just picked.
        val holder = (0 until grid.childCount).map { grid.getChildViewHolder(grid.getChildAt(it)) as CardBackAdapter.CardBackViewHolder }
            .first { it.imageView.visibility == View.GONE }
        val picked = holder.adapterPosition
        // Modulo wraps the neighbour index, so 21 becomes 0 in a 22-card grid. Binding to the
        // neighbour must show the back, and binding back must hide it again, so visibility comes
        // from the card at the bound position, not from the holder.
        adapter.bindViewHolder(holder, (picked + 1) % adapter.itemCount)
        assertEquals(View.VISIBLE, holder.imageView.visibility)
        adapter.bindViewHolder(holder, picked)
        assertEquals(View.GONE, holder.imageView.visibility)
    }

    // Free list: these types open the result straight away; the rest show the video icon
    @Test fun freeTypesOpenWithoutVideoIcon() {
        val free = listOf(101, 102, 211, 212, 214, 215, 216, 221, 222, 223, 224, 225, 226)
        for (type in free + listOf(103, 104, 213, 231, 232, 233, 234, 235, 241, 242, 243)) {
            val deck = deckOf(type)
            // The type in the message names the code that failed, and destroying each deck keeps
            // only one activity alive at a time.
            assertEquals("$type", if (type in free) View.GONE else View.VISIBLE, deck.get().findViewById<View>(R.id.video_play).visibility)
            deck.destroy()
        }
    }

    // Rewarded gate: offline -> dialog and nothing opens; online -> video plays, then the result
    @Test fun lockedTypeNeedsRewardedVideo() {
        val deck = deck(104)
        pick(deck, 3)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // Saving the network first lets the test restore it after simulating offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        assertNull(start(deck))
        assertEquals(View.VISIBLE, deck.findViewById<View>(R.id.quit_dlg).visibility)
        deck.findViewById<View>(R.id.quit_no).performClick()
        shadowOf(cm).setActiveNetworkInfo(network)
        assertEquals(TarotCardResult::class.java.name, start(deck)!!.component!!.className)
    }

    @Test fun adFreeSkipsRewardedVideo() {
        // Set before the deck is built; reset clears it afterwards.
        NetworkUtils.setAdFree(app, true)
        val deck = deck(104)
        pick(deck, 3)
        assertEquals(TarotCardResult::class.java.name, start(deck)!!.component!!.className)
    }

    companion object {
        // Taps the first visible card backs one by one, letting each fly to its slot
        fun pick(deck: TarotSpreadDeck, n: Int) {
            val grid = deck.findViewById<RecyclerView>(R.id.card_list)
            // A picked back stops being visible and clickable, so each pass taps a different card;
            // three simulated seconds per tap let the move finish before the next tap.
            repeat(n) {
                (0 until grid.childCount).map { grid.getChildAt(it).findViewById<View>(R.id.cardback) }
                    .first { it.visibility == View.VISIBLE && it.isClickable }.performClick()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            }
        }
    }
}
