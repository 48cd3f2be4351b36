/*
 * Runs a ten-card Celtic Cross reading: it builds a deck from the TarotHelper id, image and name
 * lists, shuffles it, and makes each of ten card views draw the next shuffled card into its own
 * slot and flip it face up when tapped. The shared counter currentIndex sets the draw order
 * whatever order the slots are tapped in, and the tap that brings it to numOfCards broadcasts
 * ACTION_CARDS_PICKED. The activity's own receiver catches that broadcast, builds one lookup key
 * per position, parses texts from the spread JSON and lists them in a sliding panel that stays
 * locked until then. An interstitial ad is loaded at start and reloaded each time it closes, and
 * leaving the screen shows an ad through MainActivity and broadcasts a log event.
 */
package com.teldavan.cardmaster.activity.spreads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import app.adapter.CardAdapter
import app.reading.model.Card
import app.reading.model.TarotHelper

import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.ThemeUtils
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import jp.wasabeef.blurry.Blurry

class CelticCrossWork : AppCompatActivity() {
    private var interstitialAd: InterstitialAd? = null
    /**
     * Position in the shuffled cardList of the next card to draw; every handled tap, on any slot,
     * reads cardList[currentIndex] and then adds one.
     */
    var currentIndex = 0
    val numOfCards = 10
    /**
     * Filled by initCardImages, so index 0 is card1 and index 9 is card10; this index is also the
     * slot written in selectedCards.
     */
    val cardImageViews = ArrayList<ImageView>()
    private val cardList = ArrayList<Card>()
    private val cardIdList = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()

    var spreadJson = ""
    /**
     * Placeholders of ten empty strings until loadSpreadData replaces them.
     */
    var positionNames = Array(numOfCards, {""})
    var cardDescriptions = Array(numOfCards, {""})
    /**
     * The tap handlers write by index, so the list from initCardListWithSize must already hold
     * numOfCards entries.
     */
    var selectedCards = ArrayList<Card>()

    /**
     * Must run before onCreate sizes cardImageViews[0]; the order of the adds fixes which layout
     * view maps to which slot.
     */
    private fun initCardImages() {
        selectedCards = TarotHelper.initCardListWithSize(numOfCards)

        cardImageViews.add(findViewById(R.id.card1))
        cardImageViews.add(findViewById(R.id.card2))
        cardImageViews.add(findViewById(R.id.card3))
        cardImageViews.add(findViewById(R.id.card4))
        cardImageViews.add(findViewById(R.id.card5))
        cardImageViews.add(findViewById(R.id.card6))
        cardImageViews.add(findViewById(R.id.card7))
        cardImageViews.add(findViewById(R.id.card8))
        cardImageViews.add(findViewById(R.id.card9))
        cardImageViews.add(findViewById(R.id.card10))
    }

    private fun loadSpreadData() {
        val language = "en"
        // The language is fixed, so the asset read is always en/CelticCross.json.
        this.spreadJson = TarotHelper.loadJsonFromAssets(applicationContext, "$language/CelticCross.json")
        // The !! throws a NullPointerException in onCreate if TarotHelper returns no position
        // names.
        this.positionNames = TarotHelper.getPositionNames()!!
        this.cardDescriptions = TarotHelper.getCelticCrossDescriptions(applicationContext)
    }

    /**
     * The activity finishes first, then MainActivity shows its interstitial, and an ADD_LOG
     * broadcast carries the reading type.
     */
    override fun onBackPressed() {
        finish()
        MainActivity.showInterstitialAd()
        val intent = Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, 31) // Celtic
        sendBroadcast(intent)
    }

    /**
     * Order matters here: loadSpreadData fills the data the receiver reads, initCardImages must
     * run before the views are sized, and the receiver is registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_celtic_cross)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        actionBar.setDisplayShowHomeEnabled(true)
        title = getString(R.string.celticcross)

        ThemeUtils.setStatusBarColor(this@CelticCrossWork, R.color.colorPrimary)

        initInterstitialAd()
        loadSpreadData()

        // Builds one Card per id. cardImageIds and cardNameIds must be at least as long as
        // cardIdList, and the deck needs at least numOfCards cards for the taps.
        for (i in cardIdList.indices) {
            val cardId = cardIdList[i]
            val card = Card(i, cardId, cardImageIds[i], cardNameIds[i])
            cardList.add(card)
        }
        // Shuffling makes the sequential draws through currentIndex random, and a full reading
        // uses cardList[0] to cardList[9].
        cardList.shuffle()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Example: a screen 1080 px wide gives cardWidth 180, so card1_show becomes 180 by 270,
        // card1 becomes 270 by 270, and each other slot becomes 180 by 270.
        val cardWidth = displayMetrics.widthPixels / 6
        initCardImages()
        findViewById<ImageView>(R.id.card1_show).layoutParams.width = cardWidth
        findViewById<ImageView>(R.id.card1_show).layoutParams.height = cardWidth * 3 / 2
        cardImageViews[0].layoutParams.width = cardWidth * 3 / 2
        cardImageViews[0].layoutParams.height = cardWidth * 3 / 2

        // The first slot works differently: it flips, slides away, and the separate card1_show
        // view then reveals the same card.
        cardImageViews[0].setOnClickListener {
            val chosenCard = cardList[currentIndex]
            selectedCards[0] = chosenCard

            flipCard(chosenCard, cardImageViews[0])
            cardImageViews[0].isClickable = false
            // With a view 270 px wide, both translations are -540 px, moving the card up and to
            // the left over 500 ms.
            cardImageViews[0].animate().withLayer()
                    .rotation(0F)
                    .translationX(0F - (cardImageViews[0].width * 2.0).toFloat())
                    .translationY(0F - (cardImageViews[0].width * 2.0).toFloat())
                    .setDuration(500)
                    .withEndAction(Runnable {
                        cardImageViews[0].visibility = View.GONE
                        findViewById<ImageView>(R.id.card1_show).visibility = View.VISIBLE
                        // flipCard resets its face flag on every call, so this second flip also
                        // ends on the card's face image.
                        flipCard(chosenCard,  findViewById(R.id.card1_show))
                    })
                    .start()

            cardImageViews[0].visibility = View.INVISIBLE
            Log.i("ccccccc", currentIndex.toString())

            // The count goes up after the draw, so the tap that takes the tenth card makes it 10
            // and sends the broadcast.
            currentIndex++
            if (currentIndex == numOfCards) {
                sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
            }
        }

        // The other nine slots share one handler shape; each lambda captures its own i, so it
        // writes only selectedCards[i].
        for (i in 1..(cardImageViews.size - 1)) {
            cardImageViews[i].layoutParams.width = cardWidth
            cardImageViews[i].layoutParams.height = cardWidth * 3 / 2
            cardImageViews[i].setOnClickListener {
                val chosenCard = cardList[currentIndex]
                selectedCards[i] = chosenCard

                flipCard(chosenCard, cardImageViews[i])
                cardImageViews[i].isClickable = false

                currentIndex++
                if (currentIndex == numOfCards) {
                    sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                }
            }
        }

        // The arrow turns with the panel: rotationX is 180 times the offset, for example 90
        // degrees at offset 0.5 and 180 when fully open.
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                findViewById<ImageView>(R.id.swipe).rotationX = 180 * slideOffset
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                Log.i("bbbbb", "onPanelStateChanged $newState")

                // The main content is blurred only while the panel is fully expanded; any other
                // state removes the blur. 200 / 3 is integer division, so the tint alpha is 66.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Blurry.with(applicationContext)
                            .radius(10)
                            .sampling(8)
                            .color(Color.argb(200 / 3, 255, 255, 0))
                            .async()
                            .animate(300)
                            .onto(findViewById<LinearLayout>(R.id.main_content))
                } else {
                    Blurry.delete(findViewById<LinearLayout>(R.id.main_content))
                }
            }
        })

        // Tapping the faded area outside the panel collapses it.
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).setFadeOnClickListener(View.OnClickListener {
            findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        })

        // The swipe hint and panel dragging stay disabled until the receiver enables them after
        // the last card.
        findViewById<LinearLayout>(R.id.ll_swipe_up).visibility = View.INVISIBLE
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).isTouchEnabled = false

        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        // It is paired with unregisterReceiver in onDestroy; without that pairing Android reports
        // the receiver as leaked when the activity is destroyed.
        registerReceiver(resultReceiver, filter)
    }

    /**
     * Runs when ACTION_CARDS_PICKED arrives. The guard compares the list size, which index
     * assignment does not change, so it depends on the size initCardListWithSize produced.
     */
    private var resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked ${selectedCards.size}")

            if (selectedCards.size == numOfCards) {
                findViewById<LinearLayout>(R.id.ll_swipe_up).visibility = View.VISIBLE
                findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).isTouchEnabled = true
                Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()
                findViewById<ImageView>(R.id.swipe).startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scalegift))

                // Each key is the card id joined directly to the position name. positionNames must
                // not be longer than numOfCards or selectedCards, or the loops go out of bounds.
                val spreadResults = arrayOfNulls<String>(numOfCards)
                for (i in positionNames.indices) {
                    spreadResults[i] = selectedCards[i].cardId + positionNames[i]
                    Log.i("ccccccc", spreadResults[i].toString())
                }

                // If parsing throws, the stack trace is printed and the list below is still shown
                // with whatever tags and results were set before the failure.
                try {
                    val result = TarotHelper.parseTexts(spreadJson, spreadResults)
                    Log.i("ccccccc", result.size.toString())
                    for (i in positionNames.indices) {
                        // Every card gets its position description as its tag, while result is
                        // replaced only when the parsed text is neither null nor empty, so
                        // otherwise the card keeps its earlier result.
                        selectedCards[i].tag = cardDescriptions[i]

                        if (result[i] != null && result[i] != "") {
                            selectedCards[i].result = result[i]
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Show result:
                findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(applicationContext)
                // The adapter receives the same selectedCards instances that were just updated
                // above.
                findViewById<RecyclerView>(R.id.list).adapter = CardAdapter(this@CelticCrossWork, applicationContext, selectedCards)
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(resultReceiver)
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it shows the same ad and sends the
     * same log; the superclass result is still returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Any exception is printed and swallowed, which can leave interstitialAd null; the later !! in
     * loadInterstitialAd then throws, and its own catch handles that.
     */
    private fun initInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.setAdUnitId(getString(R.string.INTER_G))
            // Reloading when the ad closes keeps a fresh ad ready for the next time one is shown.
            interstitialAd!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    loadInterstitialAd()
                }
            })
            loadInterstitialAd()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadInterstitialAd() {
        try {
            // When isAdFree is true, no request is made at all.
            if (!NetworkUtils.isAdFree(this)) {
                // These three values feed only the debug log; the branch below queries
                // ConsentInformation again.
                val status = ConsentInformation.getInstance(this).getConsentStatus().toString()
                val consentPersonalized = ConsentStatus.PERSONALIZED.toString()
                val isRequest = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()
                Log.d("xxxx", status + " - " + consentPersonalized + " - " + isRequest)

                var adRequest: AdRequest? = null
                // Uses the non-personalized extras only when the consent status differs from
                // PERSONALIZED and the user may be in the EEA. Otherwise a plain request is sent.
                if (ConsentInformation.getInstance(this).getConsentStatus().toString() != ConsentStatus.PERSONALIZED.toString() &&
                        ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras()).build()
                }

                // When adRequest was not set above, a plain request with no extras is built here.
                interstitialAd!!.loadAd(adRequest ?: AdRequest.Builder().build())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("xxxxx", "load inter fail")
        }

    }

    /**
     * A two-stage flip: the view turns to 90 degrees over 400 ms, the image is swapped while the
     * view is edge-on, then it jumps to -90 and turns back to 0 over another 400 ms.
     */
    private fun flipCard(card: Card, imageView: ImageView) {
        // The flag is local to each call, so the end action always takes the first branch and
        // shows the card face.
        var front = true
        // Example: density 3.0 gives 3 + 1 = 4, so the camera distance is multiplied by 4. The
        // change lasts on the view, so a second flip of the same view multiplies it again; a
        // larger distance softens perspective distortion during the Y rotation.
        val distance = resources.displayMetrics.density + (resources.displayMetrics.density / 3)
        imageView.cameraDistance *= distance

        imageView.animate().withLayer().rotationY(90F).setDuration(400).withEndAction {
            if (front) {
                imageView.setImageResource(card.imageRes)
                Log.i("cccccc", card.cardId)
                front = false

            } else {
                imageView.setImageResource(R.drawable.cardback)
                front = true
            }
            imageView.rotationY = -90F
            imageView.animate().withLayer().rotationY(0F).setDuration(400).withEndAction {
                imageView.clearAnimation()
            }.start()
        }.start()
    }
}
