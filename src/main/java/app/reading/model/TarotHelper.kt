/*
 * Central lookup for the card deck, the intent keys the reading screens share, and the text keys
 * and labels of each reading type. Three parallel 78-entry tables hold card ids, drawable ids and
 * name string ids at the same index. Every filter slices all three with one index range, so a
 * card's id, picture and name stay aligned. Reading screens pair a suffix array with a label array
 * of equal length and append each suffix to a card id to form a JSON key. They then pass those
 * keys to parseTexts along with the text that loadJsonFromAssets returns.
 */
package app.reading.model

import android.content.Context
import com.teldavan.cardmaster.R
import org.json.JSONObject

/**
 * The deck, the intent keys and the reading texts every reading screen shares. Card ids are the
 * 22 Major Arcana m00-m21, then the suits w01-w14, c01-c14, s01-s14 and p01-p14 (78 in all);
 * the reading deck is the Major Arcana. A text's JSON key is the card id plus a suffix.
 */
object TarotHelper {
    /**
     * Intent extra keys: the sending and receiving screens must use the same constant, and
     * DeckTest reads EXTRA_READING_TYPE and EXTRA_CARDS from the intent the deck screen starts.
     */
    const val EXTRA_READING_TYPE = "reading_type"
    const val EXTRA_GROUP = "reading_group"
    const val EXTRA_ANSWER_MODE = "answer_mode"
    const val EXTRA_CARDS = "showcard"
    const val EXTRA_CARD_COUNT = "card_count"
    const val EXTRA_NUMBER = "spread_number"
    const val EXTRA_POSITION = "filter_position"
    const val ACTION_CARDS_PICKED = "com.teldavan.cardmaster.CARDS_PICKED"

    /**
     * Built in table order: m00-m21 sit at 0-21, then the ids 01-14 for each of w, c, s and p, so
     * w01 is at index 22, c01 at 36, s01 at 50 and p01 at 64.
     */
    private val ids = Array(22) { "m" + it.toString().padStart(2, '0') } +
            "wcsp".flatMap { s -> (1..14).map { "$s" + it.toString().padStart(2, '0') } }
    /**
     * Must keep the 78-entry length and the order of ids: index i of images and of names is the
     * picture and the name of ids[i].
     */
    private val images = intArrayOf(
        R.drawable.card_m00, R.drawable.card_m01, R.drawable.card_m02, R.drawable.card_m03, R.drawable.card_m04, R.drawable.card_m05,
        R.drawable.card_m06, R.drawable.card_m07, R.drawable.card_m08, R.drawable.card_m09, R.drawable.card_m10, R.drawable.card_m11,
        R.drawable.card_m12, R.drawable.card_m13, R.drawable.card_m14, R.drawable.card_m15, R.drawable.card_m16, R.drawable.card_m17,
        R.drawable.card_m18, R.drawable.card_m19, R.drawable.card_m20, R.drawable.card_m21, R.drawable.card_w01, R.drawable.card_w02,
        R.drawable.card_w03, R.drawable.card_w04, R.drawable.card_w05, R.drawable.card_w06, R.drawable.card_w07, R.drawable.card_w08,
        R.drawable.card_w09, R.drawable.card_w10, R.drawable.card_w11, R.drawable.card_w12, R.drawable.card_w13, R.drawable.card_w14,
        R.drawable.card_c01, R.drawable.card_c02, R.drawable.card_c03, R.drawable.card_c04, R.drawable.card_c05, R.drawable.card_c06,
        R.drawable.card_c07, R.drawable.card_c08, R.drawable.card_c09, R.drawable.card_c10, R.drawable.card_c11, R.drawable.card_c12,
        R.drawable.card_c13, R.drawable.card_c14, R.drawable.card_s01, R.drawable.card_s02, R.drawable.card_s03, R.drawable.card_s04,
        R.drawable.card_s05, R.drawable.card_s06, R.drawable.card_s07, R.drawable.card_s08, R.drawable.card_s09, R.drawable.card_s10,
        R.drawable.card_s11, R.drawable.card_s12, R.drawable.card_s13, R.drawable.card_s14, R.drawable.card_p01, R.drawable.card_p02,
        R.drawable.card_p03, R.drawable.card_p04, R.drawable.card_p05, R.drawable.card_p06, R.drawable.card_p07, R.drawable.card_p08,
        R.drawable.card_p09, R.drawable.card_p10, R.drawable.card_p11, R.drawable.card_p12, R.drawable.card_p13, R.drawable.card_p14
    )
    private val names = intArrayOf(
        R.string.name_m00, R.string.name_m01, R.string.name_m02, R.string.name_m03, R.string.name_m04, R.string.name_m05,
        R.string.name_m06, R.string.name_m07, R.string.name_m08, R.string.name_m09, R.string.name_m10, R.string.name_m11,
        R.string.name_m12, R.string.name_m13, R.string.name_m14, R.string.name_m15, R.string.name_m16, R.string.name_m17,
        R.string.name_m18, R.string.name_m19, R.string.name_m20, R.string.name_m21, R.string.name_w01, R.string.name_w02,
        R.string.name_w03, R.string.name_w04, R.string.name_w05, R.string.name_w06, R.string.name_w07, R.string.name_w08,
        R.string.name_w09, R.string.name_w10, R.string.name_w11, R.string.name_w12, R.string.name_w13, R.string.name_w14,
        R.string.name_c01, R.string.name_c02, R.string.name_c03, R.string.name_c04, R.string.name_c05, R.string.name_c06,
        R.string.name_c07, R.string.name_c08, R.string.name_c09, R.string.name_c10, R.string.name_c11, R.string.name_c12,
        R.string.name_c13, R.string.name_c14, R.string.name_s01, R.string.name_s02, R.string.name_s03, R.string.name_s04,
        R.string.name_s05, R.string.name_s06, R.string.name_s07, R.string.name_s08, R.string.name_s09, R.string.name_s10,
        R.string.name_s11, R.string.name_s12, R.string.name_s13, R.string.name_s14, R.string.name_p01, R.string.name_p02,
        R.string.name_p03, R.string.name_p04, R.string.name_p05, R.string.name_p06, R.string.name_p07, R.string.name_p08,
        R.string.name_p09, R.string.name_p10, R.string.name_p11, R.string.name_p12, R.string.name_p13, R.string.name_p14
    )

    // Filter 0 is the Major Arcana, 1-4 Wands, Cups, Swords, Pentacles, 5 all 78 cards
    private fun range(filter: Int) = if (filter == 5) 0 until 78 else if (filter == 0) 0 until 22 else 8 + 14 * filter until 22 + 14 * filter
    /**
     * range gives 0 until 22 for filter 0 and 0 until 78 for filter 5. For filters 1-4 it computes
     * 8 + 14f until 22 + 14f, so filter 2 gives 36 until 50, the c01-c14 block. Any other value,
     * such as 6 (92 until 106) or -1, falls into that arithmetic branch, and sliceArray throws for
     * it.
     */
    private fun filterIds(filter: Int) = ids.sliceArray(range(filter))
    /**
     * sliceArray returns a new array, so callers can change what they receive without touching the
     * tables.
     */
    private fun filterImages(filter: Int) = images.sliceArray(range(filter))
    private fun filterNames(filter: Int) = names.sliceArray(range(filter))

    /**
     * The reading deck is the same 22-card Major Arcana slice as filter 0.
     */
    fun getCardIds() = filterIds(0)
    fun getCardImageIds() = filterImages(0)
    fun getCardNameIds() = filterNames(0)
    /**
     * Per-filter accessors numbered as in range above; each call builds a fresh copy.
     */
    fun getFilter0Ids() = filterIds(0)
    fun getFilter0ImageIds() = filterImages(0)
    fun getFilter0NameIds() = filterNames(0)
    fun getFilter1Ids() = filterIds(1)
    fun getFilter1ImageIds() = filterImages(1)
    fun getFilter1NameIds() = filterNames(1)
    fun getFilter2Ids() = filterIds(2)
    fun getFilter2ImageIds() = filterImages(2)
    fun getFilter2NameIds() = filterNames(2)
    fun getFilter3Ids() = filterIds(3)
    fun getFilter3ImageIds() = filterImages(3)
    fun getFilter3NameIds() = filterNames(3)
    fun getFilter4Ids() = filterIds(4)
    fun getFilter4ImageIds() = filterImages(4)
    fun getFilter4NameIds() = filterNames(4)
    fun getFilter5Ids() = filterIds(5)
    fun getFilter5ImageIds() = filterImages(5)
    fun getFilter5NameIds() = filterNames(5)

    /** Empty cards to be replaced slot by slot as the user picks. */
    fun initCardListWithSize(size: Int) = ArrayList((0 until size).map { Card(it, "", 0, 0) })

    /**
     * Reads the whole asset as UTF-8 text, and use closes the stream even when reading fails. A
     * missing asset makes open throw, and that exception reaches the caller.
     */
    fun loadJsonFromAssets(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    /** One text per key, in key order; "" where the key is null or absent. */
    fun parseTexts(json: String, keys: Array<out String?>): Array<String> {
        // Empty input is treated as an empty object, so every key yields ""; text that is not
        // valid JSON makes the JSONObject constructor throw.
        val texts = JSONObject(json.ifEmpty { "{}" })
        // For example, keys ["m00_love", null, "zz"] with only m00_love present give [its text,
        // "", ""]; the result always has keys.size entries.
        return Array(keys.size) { i -> keys[i]?.let { texts.optString(it, "") } ?: "" }
    }

    /** The title of a reading type code: spreads 31-37, horoscope 101-104, readings 211-243. */
    fun getReadingTitle(context: Context, type: Int): String {
        // The else branch returns "" straight from the function, so an unknown code such as 0 or
        // 105 never reaches getString; 102, for example, looks up daily_tarot_draw.
        val id = when (type) {
            31 -> R.string.celticcross
            32 -> R.string.treeoflife
            33 -> R.string.decisionmaking
            34 -> R.string.findlover
            35 -> R.string.keyoflife
            36 -> R.string.rela_poten
            37 -> R.string.rela_pur
            101 -> R.string.tarot_monthly
            102 -> R.string.daily_tarot_draw
            103 -> R.string.tarot_this_year
            104 -> R.string.tarot_birthday
            211 -> R.string.life
            212 -> R.string.money
            213 -> R.string.health
            214 -> R.string.focus
            215 -> R.string.success
            216 -> R.string.luck
            221 -> R.string.loveNrel
            222 -> R.string.familyNfriends
            223 -> R.string.workNcareer
            224 -> R.string.marriage
            225 -> R.string.oppNobstacles
            226 -> R.string.travel
            231 -> R.string.emoNmental
            232 -> R.string.pastlife
            233 -> R.string.changeNtrans
            234 -> R.string.destNlyfPurpose
            235 -> R.string.dreamsNami
            241 -> R.string.immQmind
            242 -> R.string.wishfulfilled
            243 -> R.string.yesorno
            else -> return ""
        }
        return context.getString(id)
    }

    /**
     * Resolves each string id in argument order, so the labels come back in the same order as the
     * ids passed in.
     */
    private fun labels(context: Context, vararg resIds: Int) = Array(resIds.size) { context.getString(resIds[it]) }

    // Question sets: the JSON key suffixes and the labels shown with each card
    fun getDefaultQuestions() = arrayOf("_love", "_work", "_money", "_health", "_advice")
    /**
     * Five labels that match the five suffixes of getDefaultQuestions by index.
     */
    fun getMonthlyAnswers(context: Context) =
        labels(context, R.string.lbl_love, R.string.lbl_work, R.string.lbl_money, R.string.lbl_health, R.string.lbl_advice)
    /**
     * One suffix and one label here; getTimeQuestions and getTimeAnswers likewise pair their three
     * entries index by index.
     */
    fun getQuestionList() = arrayOf("_answer")
    fun getQuestionAnswers(context: Context) = labels(context, R.string.lbl_answer)
    fun getTimeQuestions() = arrayOf("_past", "_now", "_next")
    fun getTimeAnswers(context: Context) = labels(context, R.string.lbl_past, R.string.lbl_present, R.string.lbl_future)

    /** The daily texts: general, love, work, money, health; the key adds a number 1-29. */
    fun getSentenceParts() = arrayOf("g", "l", "w", "m", "h")

    // Each spread: its JSON key suffixes and its position labels, one per card
    fun getPositionNames() = arrayOf("_present", "_challenge", "_root", "_past", "_goal",
            "_future", "_self", "_world", "_hopes", "_outcome")
    /**
     * Ten labels for the ten getPositionNames suffixes: label i describes the card whose key ends
     * in suffix i, so card m05 in the first position reads key m05_present.
     */
    fun getCelticCrossDescriptions(context: Context) = labels(context, R.string.lbl_cc1, R.string.lbl_cc2,
            R.string.lbl_cc3, R.string.lbl_cc4, R.string.lbl_cc5, R.string.lbl_cc6, R.string.lbl_cc7,
            R.string.lbl_cc8, R.string.lbl_cc9, R.string.lbl_cc10)
    /**
     * Ten suffixes paired index by index with the ten labels below.
     */
    fun getTreeOfLifeTarotFeature() = arrayOf("_crown", "_wisdom", "_insight", "_mercy", "_strength",
            "_beauty", "_victory", "_glory", "_base", "_kingdom")
    fun getTreeOfLifeTarotDescription(context: Context) = labels(context, R.string.lbl_tl1, R.string.lbl_tl2,
            R.string.lbl_tl3, R.string.lbl_tl4, R.string.lbl_tl5, R.string.lbl_tl6, R.string.lbl_tl7,
            R.string.lbl_tl8, R.string.lbl_tl9, R.string.lbl_tl10)
    /**
     * The remaining spreads keep the same pairing: decision making 4 and 4, find love 5 and 5,
     * keys of life 7 and 7, relationship potential 4 and 4, relationship purpose 7 and 7. Adding a
     * position means adding to both arrays at the same index.
     */
    fun getMakingDecisionTarotFeature() = arrayOf("_now", "_choice1", "_choice2", "_advice")
    fun getMakingDecisionDescription(context: Context) =
        labels(context, R.string.lbl_md1, R.string.lbl_md2, R.string.lbl_md3, R.string.lbl_md4)
    fun getFindLoveTarotFeature() = arrayOf("_you", "_need", "_block", "_where", "_outcome")
    fun getFindLoveDescriptions(context: Context) =
        labels(context, R.string.lbl_fl1, R.string.lbl_fl2, R.string.lbl_fl3, R.string.lbl_fl4, R.string.lbl_fl5)
    fun getKeysOfLifeTarotFeature() = arrayOf("_self", "_love", "_work", "_money", "_health", "_spirit", "_key")
    fun getKeysOfLifeDescription(context: Context) = labels(context, R.string.lbl_kl1, R.string.lbl_kl2,
            R.string.lbl_kl3, R.string.lbl_kl4, R.string.lbl_kl5, R.string.lbl_kl6, R.string.lbl_kl7)
    fun getRelaPotenTarotFeature() = arrayOf("_you", "_partner", "_bond", "_potential")
    fun getRelaPotenFeatureDescription(context: Context) =
        labels(context, R.string.lbl_rp1, R.string.lbl_rp2, R.string.lbl_rp3, R.string.lbl_rp4)
    /**
     * Seven entries, the same count as the card1-card7 properties for spread_relationship_purpose.
     */
    fun getRelaPurTarotFeature() = arrayOf("_you", "_partner", "_met", "_give", "_gain", "_lesson", "_purpose")
    fun getRelaPurFeatureDescription(context: Context) = labels(context, R.string.lbl_ru1, R.string.lbl_ru2,
            R.string.lbl_ru3, R.string.lbl_ru4, R.string.lbl_ru5, R.string.lbl_ru6, R.string.lbl_ru7)
}
