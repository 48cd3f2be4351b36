/*
 * Verifies the reading result screens against the English asset JSON. Cards are built by index
 * from TarotHelper's parallel id tables and passed as an extras list, together with a reading type
 * and an answer-mode flag. Each screen's rendered texts and images are then compared with the JSON
 * entries it should pick. Res1c5c shows one card with five texts, and TarotCardResult lists one
 * row per card or a single answer row.
 */
package com.teldavan.cardmaster

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import app.reading.model.Card
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.activity.Res1c5c
import com.teldavan.cardmaster.activity.TarotCardResult
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResultsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Index i selects the same position in all three tables, so card(5) pairs with name_m05 and
     * card_m05.
     */
    private fun card(i: Int) = Card(i, TarotHelper.getCardIds()[i], TarotHelper.getCardImageIds()[i], TarotHelper.getCardNameIds()[i])
    private fun json(name: String) = JSONObject(TarotHelper.loadJsonFromAssets(app, "en/$name.json"))

    private fun result(type: Int, answerMode: Boolean, vararg cards: Int) = Robolectric.buildActivity(TarotCardResult::class.java,
        Intent(app, TarotCardResult::class.java).putExtra(TarotHelper.EXTRA_READING_TYPE, type)
            .putExtra(TarotHelper.EXTRA_ANSWER_MODE, answerMode)
            .putExtra(TarotHelper.EXTRA_CARDS, ArrayList(cards.map { card(it) }))).setup().get()

    // Rows on screen as (label, card name, image, text)
    private fun rows(res: TarotCardResult): List<List<Any>> {
        val list = res.findViewById<RecyclerView>(R.id.card_res_list)
        return (0 until list.adapter!!.itemCount).map {
            // Scrolling, measuring and laying out a 1080x20000 area before each lookup gives that
            // position a bound holder, since RecyclerView only binds rows it has laid out.
            list.scrollToPosition(it); list.measure(0, 0); list.layout(0, 0, 1080, 20000)
            val v = list.findViewHolderForAdapterPosition(it)!!.itemView
            listOf(v.findViewById<TextView>(R.id.oc_feature).text.toString(), v.findViewById<TextView>(R.id.oc_card_name).text.toString(),
                shadowOf(v.findViewById<ImageView>(R.id.oc_card).drawable).createdFromResId, v.findViewById<TextView>(R.id.oc_result).text.toString())
        }
    }

    @Test fun dailyShowsCardNameAndFiveTexts() {
        val res = Robolectric.buildActivity(Res1c5c::class.java, Intent(app, Res1c5c::class.java)
            .putExtra(TarotHelper.EXTRA_CARDS, arrayListOf(card(5))).putExtra(TarotHelper.EXTRA_READING_TYPE, 102)).setup().get()
        assertEquals(app.getString(R.string.name_m05), res.findViewById<TextView>(R.id.card_name).text.toString())
        assertEquals(R.drawable.card_m05, shadowOf(res.findViewById<ImageView>(R.id.card).drawable).createdFromResId)
        val daily = json("DailyTarotHoroscope")
        for ((i, part) in listOf("g", "l", "w", "m", "h").withIndex()) {
            val text = res.findViewById<TextView>(listOf(R.id.dres1, R.id.dres2, R.id.dres3, R.id.dres4, R.id.dres5)[i]).text.toString()
            // Each topic's daily text is one of the numbered variants 1 to 29, so any of them is
            // accepted; for example, the first line may be m05g1 through m05g29.
            assertTrue(text, (1..29).any { daily.getString("m05$part$it") == text })
        }
    }

    @Test fun readingShowsEachCardWithLabelAndText() {
        val life = json("Life")
        // Type 211 without answer mode gives Past, Present and Future rows, reading each card's
        // _past, _now and _next keys in the order the cards were passed.
        assertEquals(listOf(
            listOf("Past", app.getString(R.string.name_m03), R.drawable.card_m03, life.getString("m03_past")),
            listOf("Present", app.getString(R.string.name_m10), R.drawable.card_m10, life.getString("m10_now")),
            listOf("Future", app.getString(R.string.name_m21), R.drawable.card_m21, life.getString("m21_next"))),
            rows(result(211, false, 3, 10, 21)))
    }

    // Question sets: answer mode gives one answer row; 101 the five monthly topics; 243 always answers
    @Test fun readingQuestionSetsFollowTypeAndMode() {
        // Answer mode on 211 replaces the three positions with one "Your answer" row that uses the
        // card's _answer key.
        assertEquals(listOf(listOf("Your answer", app.getString(R.string.name_m07), R.drawable.card_m07, json("Life").getString("m07_answer"))),
            rows(result(211, true, 7)))
        val monthly = json("MonthlyTarotReading")
        // For type 101 the five cards map one to one onto the topics, card i with topic i; for
        // example, card 2 reads m02_money.
        assertEquals(listOf("_love", "_work", "_money", "_health", "_advice").mapIndexed { i, s -> monthly.getString("m0$i$s") },
            rows(result(101, true, 0, 1, 2, 3, 4)).map { it[3] })
        // Type 243 gives a single answer row even with answer mode off.
        assertEquals(json("YesorNo").getString("m09_answer"), rows(result(243, false, 9)).single()[3])
    }
}
