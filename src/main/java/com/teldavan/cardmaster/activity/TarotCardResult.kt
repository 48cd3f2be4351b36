/*
 * Shows the outcome of a tarot reading as a list of cards, each with a description and a label,
 * plus a native ad below it. onCreate reads three things from the launching intent: a reading type
 * code, a question-mode flag and the drawn cards. loadCardContent then fills the shared fields
 * jsonContent, questions and answers for that code. onCreate builds one lookup key per question
 * from the card at the same index and passes the keys to TarotHelper.parseTexts. It copies each
 * answer and parsed description onto its card before handing the list to CardResultAdapter. Views
 * are looked up through getCachedView, and both the system back action and the toolbar up arrow
 * end in onBackPressed.
 */
package com.teldavan.cardmaster.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import app.adapter.CardResultAdapter
import app.reading.ResourceIds
import app.reading.model.Card
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.ThemeUtils

class TarotCardResult : AppCompatActivity() {
    /**
     * Reading type code from the intent, 0 when the extra is absent. 0 matches no branch in
     * loadCardContent, so that path calls finish().
     */
    private var cardType: Int = 0
    /**
     * Only codes 104 and 211 to 235 read this flag: true selects the question list and its
     * answers, false selects the time questions and their answers. Codes 101 and 103 ignore it,
     * and 241 to 243 always use the question list.
     */
    private var questionMode: Boolean = false
    /**
     * Created lazily by getCachedView and keyed by view id. An id whose lookup returned null is
     * stored as null and looked up again on the next call.
     */
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Stays empty when the type code matches no branch, in which case parseTexts receives an empty
     * string.
     */
    private var jsonContent = ""
    /**
     * Starts as the default questions, so the key-building loop in onCreate still has a question
     * set even when no branch of loadCardContent matches.
     */
    private var questions = TarotHelper.getDefaultQuestions()
    /**
     * Indexed in step with questions in onCreate. If it has fewer entries than there are
     * questions, the copy loop throws and the catch ends it early.
     */
    private var answers: Array<String> = Array(5) { "" }
    /**
     * Replaced by the intent's card list in onCreate. Card i is paired with questions[i],
     * answers[i] and descriptions[i].
     */
    private var cardDataList = ArrayList<Card>()

    // Picks the reading's JSON asset and question/answer sets by the card type code.
    private fun loadCardContent() {
        // The else branch only calls finish(). That does not stop onCreate, which goes on to build
        // keys with whatever question set the fields already hold.
        when (cardType) {
            101 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/MonthlyTarotReading.json")
                questions = TarotHelper.getDefaultQuestions()
                answers = TarotHelper.getMonthlyAnswers(applicationContext)
            }
            103 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/2019TarotReading.json")
                questions = TarotHelper.getDefaultQuestions()
                answers = TarotHelper.getMonthlyAnswers(applicationContext)
            }
            104 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/BirthdayTarotReading.json")
                // This branch and every later branch up to 235 repeat the same flag test and
                // differ only in the asset file. Whether the asset is loaded before or after the
                // question and answer sets makes no difference, because the three assignments are
                // independent.
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            211 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Life.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            212 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Money.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            213 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Health.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            214 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Focus.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            215 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Success.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            216 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Luck.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            221 -> {
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/LovenRelationships.json")
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
            }
            222 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/FamilynFriends.json")
            }
            223 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/WorknCareer.json")
            }
            224 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Marriage.json")
            }
            225 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/OpportunitiesnObstacles.json")
            }
            226 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/Travel.json")
            }
            231 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/EmotionalnMentalState.json")
            }
            232 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/PastLife.json")
            }
            233 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/ChangenTrans.json")
            }
            234 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/DestinynLifePurpose.json")
            }
            235 -> {
                if (questionMode) {
                    questions = TarotHelper.getQuestionList()
                    answers = TarotHelper.getQuestionAnswers(applicationContext)
                } else {
                    questions = TarotHelper.getTimeQuestions()
                    answers = TarotHelper.getTimeAnswers(applicationContext)
                }
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/DreamsnAmbitions.json")
            }
            // Codes 241, 242 and 243 never consult questionMode and always pair the question list
            // with the question answers.
            241 -> {
                questions = TarotHelper.getQuestionList()
                answers = TarotHelper.getQuestionAnswers(applicationContext)
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/ImmediateQuestionOnyourMind.json")
            }
            242 -> {
                questions = TarotHelper.getQuestionList()
                answers = TarotHelper.getQuestionAnswers(applicationContext)
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/WillYourWishBeFulfilled.json")
            }
            243 -> {
                questions = TarotHelper.getQuestionList()
                answers = TarotHelper.getQuestionAnswers(applicationContext)
                jsonContent = TarotHelper.loadJsonFromAssets(applicationContext, "en/YesorNo.json")
            }
            else -> finish()
        }
    }

    /**
     * Back is handled entirely here and super is never called. This closes the screen, reopens
     * MainActivity, shows an interstitial through MainActivity.showInterstitialAd, and broadcasts
     * ADD_LOG with this card type.
     */
    override fun onBackPressed() {
        finish()
        startActivity(Intent(this, MainActivity::class.java))
        MainActivity.showInterstitialAd()
        // The broadcast action is a plain string, so any receiver registered for ADD_LOG gets the
        // reading type under EXTRA_READING_TYPE.
        val intent = Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, cardType)
        sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarot_card_result)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! is satisfied because setSupportActionBar has just installed the toolbar. The up
        // arrow it enables arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        // Read before loadCardContent runs, because every choice of asset, questions and answers
        // depends on this code.
        cardType = intent!!.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0)
        questionMode = intent!!.getBooleanExtra(TarotHelper.EXTRA_ANSWER_MODE, false)
        // The launching intent must carry a serializable ArrayList of Card under EXTRA_CARDS,
        // because the cast to a non-null list type fails when the extra is missing.
        cardDataList = intent?.getSerializableExtra(TarotHelper.EXTRA_CARDS) as ArrayList<Card>
        // The title comes only from the type code, so it is set even for a code that
        // loadCardContent rejects.
        title = TarotHelper.getReadingTitle(applicationContext, cardType)

        // Must run before the key loop below, which reads the questions it assigns; otherwise the
        // default questions would be used for every reading type.
        loadCardContent()

        Log.i("ccccccc", cardDataList.size.toString() + " " + questions.size)
        // One key per question, so the number of questions decides how many cards get text. The
        // card list must hold at least that many cards, because this loop is outside the try and
        // an out-of-range index here crashes onCreate.
        val keys = Array(questions.size) { "" }
        for (i in questions.indices) {
            // Key i is card i's cardId followed directly by question i, with no separator. The
            // same card drawn under a different question therefore gives a different key.
            keys[i] = cardDataList[i].cardId + questions[i]
            Log.i("ccccccc", keys[i])
        }
        // Descriptions are expected back in the same order as the keys, since index i is later
        // copied onto card i.
        val descriptions = TarotHelper.parseTexts(jsonContent, keys)
        Log.i("ccccccc", descriptions.size.toString() + "")
        // Guards against answers or descriptions being shorter than questions. An out-of-range
        // index stops the loop, so cards before that index keep their tag and result and the later
        // ones keep whatever values they arrived with.
        try {
            for (i in questions.indices) {
                cardDataList[i].tag = answers[i]
                cardDataList[i].result = descriptions[i]
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        (getCachedView(ResourceIds.card_res_list) as RecyclerView).layoutManager = LinearLayoutManager(applicationContext)
        (getCachedView(ResourceIds.card_res_list) as RecyclerView).adapter = CardResultAdapter(this, applicationContext, cardDataList)

        // The ad container is fetched from the same view cache as the list. Any failure while
        // loading the ad is only printed, so the reading list still shows.
        try {
            NativeAds.loadNativeAd(getCachedView(ResourceIds.lnNative) as LinearLayout, this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The up arrow goes through the same path as the system back action, so it also reopens
     * MainActivity and sends the log broadcast.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        // super is still called after the home case, and its result is what the method returns for
        // every item.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Cached findViewById — avoids repeated view tree traversal.
     */
    fun getCachedView(id: Int): View? {
        // Created on the first call, so the cache exists only once a view has been requested.
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache!![id]
        // Tests the stored value rather than key presence, so a missing view is searched for again
        // on every call. Cached views stay valid only while the content view set in onCreate is
        // the one shown.
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }
}
