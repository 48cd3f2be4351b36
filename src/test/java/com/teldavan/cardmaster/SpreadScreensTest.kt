/*
 * Runs each of the seven spread screens, picks every card slot and checks the faces, the swipe-up
 * hint, the sliding panel's touch gate and the result rows against the English JSON texts. A
 * second test checks the VIP, ad-free and offline gates of two spreads. Screens are built through
 * open, and each batch of clicks ends with idle, so posted and delayed work has run before any
 * view is read.
 */
package com.teldavan.cardmaster

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.reading.model.TarotHelper
import com.anjlab.android.iab.v3.BillingProcessor
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.teldavan.cardmaster.activity.spreads.*
import com.teldavan.cardmaster.utils.NetworkUtils
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpreadScreensTest {
    /**
     * BillingProcessor keeps purchases in a static map that outlives each test.
     */
    @After fun reset() = BillingProcessor.clearPurchasesForTest()

    /**
     * Runs every main-looper message due within the next two seconds, delayed posts included.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    private fun <T : Activity> open(c: Class<T>): ActivityController<T> = Robolectric.buildActivity(c).setup().also { idle() }
    /**
     * Clicks the slots whose id names are card1 to cardN, in order, then idles once. For example,
     * n = 5 clicks card1 to card5.
     */
    private fun pickAll(a: Activity, n: Int): List<ImageView> = (1..n).map {
        a.findViewById<ImageView>(a.resources.getIdentifier("card$it", "id", a.packageName)).also { v -> v.performClick() }
    }.also { idle() }
    private fun panel(a: Activity) = a.findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)

    @Test fun sevenSpreads_pickEverySlot_fillResultsPanel() {
        // Any card face passes, because no particular card is checked.
        val faces = TarotHelper.getCardImageIds().toSet()
        val ids = TarotHelper.getCardIds()
        val names = TarotHelper.getCardNameIds()
        for ((cls, file, lbl, keys) in listOf(
                Spread(CelticCrossWork::class.java, "CelticCross", "cc", TarotHelper.getPositionNames()),
                Spread(TreeOfLifeWork::class.java, "TreeOfLife", "tl", TarotHelper.getTreeOfLifeTarotFeature()),
                Spread(MakingDecisionWork::class.java, "DecisionMaking", "md", TarotHelper.getMakingDecisionTarotFeature()),
                Spread(FindLoveWork::class.java, "FindLove", "fl", TarotHelper.getFindLoveTarotFeature()),
                Spread(KeysOfLifeWork::class.java, "KeysOfLife", "kl", TarotHelper.getKeysOfLifeTarotFeature()),
                Spread(RelationshipPotentiaWork::class.java, "RelationshipPotential", "rp", TarotHelper.getRelaPotenTarotFeature()),
                Spread(RelationshipPurposeWork::class.java, "RelationshipPurpose", "ru", TarotHelper.getRelaPurTarotFeature()))) {
            val n = keys.size
            val ctl = open(cls)
            val a = ctl.get()
            assertEquals(cls.simpleName, View.INVISIBLE, a.findViewById<View>(R.id.ll_swipe_up).visibility)
            val slots = pickAll(a, n)
            slots.forEach { assertTrue(cls.simpleName, shadowOf(it.drawable).createdFromResId in faces) }
            assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_swipe_up).visibility)
            // Only these two spreads keep the panel locked after the last pick, until the hint is
            // tapped.
            if (lbl == "md" || lbl == "fl") {
                assertFalse(cls.simpleName, panel(a).isTouchEnabled)
                a.findViewById<View>(R.id.ll_swipe_up).performClick()
                idle()
            }
            assertTrue(cls.simpleName, panel(a).isTouchEnabled)
            // For example, en/CelticCross.json for the first spread.
            val json = JSONObject(a.assets.open("en/$file.json").bufferedReader().readText())
            val rows = rows(a.findViewById(R.id.list))
            assertEquals(n, rows.size)
            rows.forEachIndexed { i, row ->
                val label = a.getString(a.resources.getIdentifier("lbl_$lbl${i + 1}", "string", a.packageName))
                assertEquals(label, text(row, R.id.oc_feature))
                // Maps the shown name to its card id by matching positions in the two lists; an
                // unknown name gives index -1 and the lookup throws.
                val id = ids[names.map { a.getString(it) }.indexOf(text(row, R.id.oc_card_name))]
                // The expected text is keyed by the card id plus the suffix for position i.
                assertEquals("$file $i", json.getString(id + keys[i]), text(row, R.id.oc_result))
            }
            ctl.pause().stop().destroy()
        }
    }

    /**
     * VIP and ad-free are set one at a time, each only around the screen it must unlock.
     */
    @Test fun gatedSpreads_openForVipOrAdFree_offlineTapShowsDialog() {
        NetworkUtils.setVip(org.robolectric.RuntimeEnvironment.getApplication(), true)
        val fl = open(FindLoveWork::class.java)
        pickAll(fl.get(), 5)
        assertTrue(panel(fl.get()).isTouchEnabled)
        fl.pause().stop().destroy()
        NetworkUtils.setVip(fl.get(), false)
        NetworkUtils.setAdFree(fl.get(), true)
        val md = open(MakingDecisionWork::class.java)
        pickAll(md.get(), 4)
        assertTrue(panel(md.get()).isTouchEnabled)
        md.pause().stop().destroy()
        NetworkUtils.setAdFree(fl.get(), false)
        // With no active network, the third screen sees the device as offline.
        shadowOf(fl.get().getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val off = open(FindLoveWork::class.java)
        pickAll(off.get(), 5)
        off.get().findViewById<View>(R.id.ll_swipe_up).performClick()
        idle()
        assertFalse(panel(off.get()).isTouchEnabled)
        assertEquals(View.VISIBLE, off.get().findViewById<View>(R.id.quit_dlg).visibility)
    }

    private data class Spread(val cls: Class<out Activity>, val file: String, val lbl: String, val keys: Array<String>)

    companion object {
/**
 * Lays the list out 30000 px tall so that every row is bound as a child; RecyclerView creates
 * children only for rows that fit.
 */
fun rows(rv: RecyclerView): List<View> {
    rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1080, 30000)
    return (0 until rv.childCount).map { rv.getChildAt(it) }
}

fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}
}
