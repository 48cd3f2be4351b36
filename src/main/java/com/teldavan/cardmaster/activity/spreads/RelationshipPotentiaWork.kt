/*
 * Runs a four-card tarot spread on one screen. A deck built from TarotHelper's id lists is
 * shuffled, and each tap on a card slot takes the next shuffled card, flips it face up and locks
 * that slot. After the fourth pick the activity broadcasts ACTION_CARDS_PICKED to its own
 * receiver. The receiver unlocks the sliding panel, looks up result texts in the JSON that
 * loadData read, and fills a RecyclerView. An interstitial ad is requested at creation and
 * requested again each time it closes, and onCreate must run setupCards and loadData before any
 * tap, since the receiver reads their state.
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

import app.reading.ResourceIds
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Collections
import jp.wasabeef.blurry.Blurry

class RelationshipPotentiaWork : AppCompatActivity() {

    /**
     * Sets how many picks fire the broadcast and sizes the default features and descriptions
     * arrays; setupCards adds exactly four views, so a different count needs matching slots.
     */
    val cardCount = 4
    /**
     * Index into the shuffled cards of the next card to deal, which is also the number of picks so
     * far; each slot is clickable once, so it stops at cardCount.
     */
    var currentIndex = 0

    val cardViews: ArrayList<ImageView> = ArrayList()
    private val cards: ArrayList<Card> = ArrayList()

    /**
     * These three lists are read by the same index in onCreate, so the image and name lists must
     * be at least as long as cardIds.
     */
    private val cardIds = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()

    /**
     * Empty until loadData runs; outside code can read it but only this class writes it.
     */
    var jsonText: String = ""
        private set
    var features: Array<String> = Array<String>(cardCount) { "" }
        private set
    var descriptions: Array<String> = Array<String>(cardCount) { "" }
        private set
    /**
     * The click handler writes by slot index, so this list must already hold cardCount entries
     * before the first tap.
     */
    var selectedCards: ArrayList<Card> = ArrayList()
        private set


    /**
     * The order of the views added here fixes each slot's index, so card1 is slot 0 and takes
     * features[0] and descriptions[0].
     */
    private fun setupCards() {
        selectedCards = TarotHelper.initCardListWithSize(cardCount)
        cardViews.add(findViewById<ImageView>(ResourceIds.card1))
        cardViews.add(findViewById<ImageView>(ResourceIds.card2))
        cardViews.add(findViewById<ImageView>(ResourceIds.card3))
        cardViews.add(findViewById<ImageView>(ResourceIds.card4))
    }


    /**
     * Assigned in loadInterstitialAd; loadAdRequest dereferences it with !!, so it must not run
     * before that assignment.
     */
    private var interstitialAd: InterstitialAd? = null
    private fun loadInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.setAdUnitId(getString(R.string.INTER_G))
            interstitialAd!!.setAdListener(object : AdListener() {
                // Requesting a new ad on close keeps one loaded for the next time it is shown.
                override fun onAdClosed() {
                    loadAdRequest()
                }
            })
            loadAdRequest()
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    private fun loadAdRequest() {
        try {
            // Ad-free users get no request at all, so the ad stays unloaded.
            if (NetworkUtils.isAdFree(this)) {
                return
            } else {
                val adRequest: AdRequest;
                // Only logs the consent state and does not affect which request is built.
                fun getStatus() {
                    val status = ConsentInformation.getInstance(this).getConsentStatus().toString()
                    val statusPersonally = ConsentStatus.PERSONALIZED.toString()
                    val consentInformation = ConsentInformation.getInstance(this)
                    Log.d("xxxx", status + " - " + statusPersonally + " - " + consentInformation.isRequestLocationInEeaOrUnknown())
                }
                getStatus()
                // Non-personalized extras are added only when the consent status is not
                // PERSONALIZED and isRequestLocationInEeaOrUnknown() returns true; every other case
                // sends a plain request.
                if (!ConsentInformation.getInstance(this).getConsentStatus().toString().equals(ConsentStatus.PERSONALIZED.toString())) {
                    val consentInformation = ConsentInformation.getInstance(this)
                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras()).build()
                    } else {

                        adRequest = AdRequest.Builder().build()
                    }
                } else {
                    adRequest = AdRequest.Builder().build()
                }
                interstitialAd!!.loadAd(adRequest)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("xxxxx", "load inter fail")
        }
    }

    /**
     * Acts only when selectedCards holds exactly cardCount entries, so a broadcast that arrives
     * otherwise changes nothing.
     */
    private val swipeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked ${selectedCards.size}")
            if (selectedCards.size == cardCount) {
                val llSwipeUp = findViewById<LinearLayout>(ResourceIds.ll_swipe_up)
                llSwipeUp.visibility = View.VISIBLE
                val slidingLayout = findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout)
                slidingLayout.isTouchEnabled = true

                Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()

                val imageView = findViewById<ImageView>(ResourceIds.swipe)
                val myAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.scalegift)
                imageView.startAnimation(myAnim)

                // Each key is the card id joined to the feature string for its slot with no
                // separator, so a card id "c" in slot 0 with feature "f" gives "cf".
                val queryList = arrayOfNulls<String>(cardCount)
                // The loop runs over features, so features must not be longer than selectedCards
                // or the lookup goes out of range.
                for (i in features.indices) {
                    queryList[i] = selectedCards[i].cardId + features[i]
                    Log.i("ccccccc", queryList[i].toString())
                }
                try {
                    var result = TarotHelper.parseTexts(jsonText, queryList)
                    for (i in features.indices) {
                        // Tags and results are set only if parseTexts returns; if it throws, the
                        // list below is still shown without them.
                        selectedCards[i].tag = descriptions[i]
                        if (result[i] != "" || result[i] != null) {
                            selectedCards[i].result = result[i]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val rv = findViewById<RecyclerView>(ResourceIds.list)
                rv.layoutManager = LinearLayoutManager(applicationContext)
                // The adapter gets the same list object, with tags and results set in place above.
                rv.adapter = CardAdapter(this@RelationshipPotentiaWork, applicationContext, selectedCards)
            }
        }
    }

    private fun loadData() {
        // Replaces the empty defaults; the lengths of features and descriptions then control the
        // loops in the receiver.
        jsonText = TarotHelper.loadJsonFromAssets(applicationContext, "en/RelationshipPotential.json")
        features = TarotHelper.getRelaPotenTarotFeature()
        descriptions = TarotHelper.getRelaPotenFeatureDescription(applicationContext)
    }

    override fun onBackPressed() {
        // Finishes first, then asks MainActivity to show its interstitial and broadcasts ADD_LOG
        // with the reading type for this spread.
        finish()
        MainActivity.showInterstitialAd()
        val intent = Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, 36)
        sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_relationship_potential)
        // action bar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        //set title for toolbar
        title = getString(R.string.rela_poten)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)
        setupCards()
        loadData()
        loadInterstitialAd()
        for (i in cardIds.indices) {
            val cardId = cardIds[i]
            val imageRes = cardImageIds[i]
            val nameRes = cardNameIds[i]
            // The first argument is the card's position before shuffling, so it still matches the
            // index into the three id lists.
            val card = Card(i, cardId, imageRes, nameRes)
            cards.add(card)
        }

        // Shuffling means the order of taps deals random cards while currentIndex simply walks the
        // list from 0.
        Collections.shuffle(cards)
        // set ratio for card
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Card width is a fifth of the screen and height is 1.5 times that, so a 1080 px wide
        // screen gives 216 by 324 px cards.
        val width = displayMetrics.widthPixels / 5

        for (i in cardViews.indices) {
            cardViews[i].layoutParams.width = width
            cardViews[i].layoutParams.height = width * 3 / 2

            val cardIndex = i

            cardViews[cardIndex].setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Whichever slot is tapped takes the next card in the shuffled order; the slot
                    // decides only where the card is shown.
                    val card = cards[currentIndex]
                    selectedCards[cardIndex] = card
                    flipCard(card, cardViews[cardIndex])
                    // Locking the slot keeps one slot from taking two cards and keeps currentIndex
                    // from passing cardCount.
                    cardViews[cardIndex].isClickable = false
                    currentIndex++
                    if (currentIndex == cardCount) {
                        // This reaches swipeReceiver, which is registered at the end of onCreate.
                        sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                    }
                }
            })
        }
        val slidingLayout = findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout)

        slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                val imageView = findViewById<ImageView>(ResourceIds.swipe)
                // The offset runs from 0 collapsed to 1 expanded, so the swipe icon turns from 0
                // to 180 degrees, reaching 90 at half open.
                imageView.rotationX = slideOffset * 180.0f
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                Log.i("bbbbb", "onPanelStateChanged $newState")
                // Expanding blurs the main content with a yellow tint, using radius 10,
                // downsampling 8 and a 300 ms fade; any other state removes the blur.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    val builder = Blurry.with(applicationContext)
                    builder.radius(10)
                    builder.sampling(8)
                    builder.color(Color.argb(66, 255, 255, 0))
                    builder.async()
                    builder.animate(300)
                    builder.onto(findViewById<LinearLayout>(ResourceIds.main_content))
                } else {
                    Blurry.delete(findViewById<LinearLayout>(ResourceIds.main_content))
                }
            }
        })
        slidingLayout.setFadeOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val slidingLayout = findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout)
                // Tapping the faded area outside the panel closes it.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED)
            }
        })
        // hide swipe up hint
        val llSwipeUp = findViewById<LinearLayout>(ResourceIds.ll_swipe_up)
        // The hint stays hidden and the panel stays locked until swipeReceiver shows and unlocks
        // them after the last pick.
        llSwipeUp.visibility = View.INVISIBLE
        // disable [up / down] swipe
        val slidingUpPanelLayout = findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout)
        slidingUpPanelLayout.isTouchEnabled = false

        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(swipeReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(swipeReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it shows the same ad and sends
            // the same log broadcast as the back key.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun flipCard(card: Card, imageView: ImageView) {
        // A local flag that starts as true on each call, so the end action of a first flip shows
        // the card face.
        var isFirstCardShowing = true
        // get the right density depending on user's screen
        val scale = resources.displayMetrics.density
        // Scales the camera distance by 4/3 of the screen density, for example by 4 at density 3,
        // so the 3D turn does not distort the card.
        imageView.cameraDistance = imageView.cameraDistance * (scale + scale / 3)
        // flip image view
        // there are two parts to this animation, because we need to switch pictures after the card gets to 90 degree angle
        // we do this by running the first part forward on 90 degree angle, run a runnable that switches the image
        // and then run the second part backward after 90 degrees.
        imageView.animate().withLayer().rotationY(90.0f).setDuration(400).withEndAction(object : Runnable {
            override fun run() {
                if (isFirstCardShowing) {
                    imageView.setImageResource(card.imageRes)
                    Log.i("cccccc", card.cardId)
                    isFirstCardShowing = false
                } else {
                    imageView.setImageResource(R.drawable.cardback)
                    isFirstCardShowing = true
                }
                // Jumping to -90 degrees and animating back to 0 finishes the turn from edge-on,
                // showing the new image flat.
                imageView.rotationY = -90f
                imageView.animate().withLayer()
                        .rotationY(0.0f)
                        .setDuration(400)
                        .start()
            }
        }).start()

    }

}
