/*
 * Runs a seven-card tarot spread screen. onCreate loads the spread's JSON text, position features
 * and descriptions, then builds a deck from TarotHelper's parallel id arrays, shuffles it and
 * sizes the seven card images. Each tap flips one image to the next deck card and stores that card
 * at the tapped position. After the seventh tap, an ACTION_CARDS_PICKED broadcast reaches this
 * activity's own receiver, which looks up each position's text, fills the list and unlocks the
 * sliding result panel. An interstitial ad is loaded at start and reloaded after each close, and
 * the receiver lives from the end of onCreate until onDestroy.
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
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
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

import kotlinx.android.synthetic.main.spread_relationship_purpose.*

import java.util.ArrayList

class RelationshipPurposeWork : AppCompatActivity() {

    /**
     * Sizes features, descriptions and selectedCards and sets the end-of-picking check, so it must
     * match the seven images added in initCards.
     */
    val cardCount = 7

    /**
     * Filled in initCards in the order card1 to card7, so index i is spread position i in
     * selectedCards, features and descriptions.
     */
    var cardImages: ArrayList<ImageView> = ArrayList()
        private set

    /**
     * The whole deck, shuffled once in onCreate; currentIndex walks it, so no card is drawn twice
     * in one reading.
     */
    private var cardList = ArrayList<Card>()

    private var interstitialAd: InterstitialAd? = null

    /**
     * Read in parallel by the deck loop in onCreate, which runs over cardIds.indices, so
     * cardImageIds and cardNameIds need at least as many entries.
     */
    private val cardIds = TarotHelper.getCardIds()

    private val cardImageIds = TarotHelper.getCardImageIds()

    private val cardNameIds = TarotHelper.getCardNameIds()

    var jsonText: String = ""
        private set

    /**
     * Placeholders replaced by loadData; the receiver loops over features.indices and uses the
     * same index into selectedCards, descriptions and the parse results.
     */
    var features: Array<String> = Array(cardCount) { "" }
        private set

    var descriptions: Array<String> = Array(cardCount) { "" }
        private set

    var selectedCards: ArrayList<Card> = ArrayList()
        private set

    /**
     * Counts cards drawn so far and is also the next deck position; reaching cardCount sends the
     * broadcast that shows the reading.
     */
    var currentIndex = 0

    override fun onBackPressed() {
        finish()
        // The ad shown here belongs to MainActivity, not to this activity's own interstitialAd.
        MainActivity.showInterstitialAd()

        // Logs this reading under type 37 for whatever listens for ADD_LOG.
        var intent = Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, 37)
        sendBroadcast(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_relationship_purpose)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.rela_pur)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        // initCards must run before the sizing loop below, because that loop only covers images
        // already in cardImages.
        initInterstitialAd()
        initCards()
        loadData()
        for (i in cardIds.indices) {
            cardList.add(Card(i, cardIds[i], cardImageIds[i], cardNameIds[i]))
        }
        cardList.shuffle()

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Each card takes a fifth of the screen width at a 2:3 ratio, e.g. 1080 px wide gives 216
        // px by 324 px.
        var width = displayMetrics.widthPixels / 5
        for (i in 0 until cardImages.size) {
            cardImages[i].layoutParams.width = width
            cardImages[i].layoutParams.height = width * 3 / 2
            // The listener captures i, so the drawn card lands in that slot; turning clickable off
            // stops a second draw into the same slot, which caps the taps at seven.
            cardImages[i].setOnClickListener {
                val card = cardList[currentIndex]
                selectedCards[i] = card
                animateFlip(card, cardImages[i])
                cardImages[i].isClickable = false
                currentIndex++
                if (currentIndex == cardCount) {
                    sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                }
            }
        }

        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            // Turns the swipe hint with the panel, e.g. offset 0.5 gives 90 degrees and fully open
            // gives 180.
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                swipe.rotationX = 180 * slideOffset
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                Log.i("bbbbb", "onPanelStateChanged $newState")

                // Only the EXPANDED state blurs and tints main_content; every other state removes
                // the blur.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    val element = Blurry.with(applicationContext)
                    element.radius(10)
                    element.sampling(8)
                    element.color(Color.argb(66, 255, 255, 0))
                    element.async()
                    element.animate(300)
                    element.onto(main_content)

                } else {
                    Blurry.delete(main_content)
                }
            }
        })

        // Tapping the faded area closes the panel; until the receiver runs, the hint is hidden and
        // dragging is off.
        sliding_layout.setFadeOnClickListener { sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED) }
        ll_swipe_up.visibility = View.INVISIBLE
        sliding_layout.setTouchEnabled(false)
        // Registered last and removed in onDestroy; only the broadcast sent after the seventh tap
        // is expected here.
        val flt = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        registerReceiver(broadcastReceiver, flt)
    }

    private fun initCards() {
        // The click handler writes into this list by position, so it needs one slot per image.
        selectedCards = TarotHelper.initCardListWithSize(cardCount)
        cardImages.add(card1)
        cardImages.add(card2)
        cardImages.add(card3)
        cardImages.add(card4)
        cardImages.add(card5)
        cardImages.add(card6)
        cardImages.add(card7)
    }

    private fun initInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.setAdUnitId(getString(R.string.INTER_G))
            // Reloading after each close keeps a fresh ad ready; any setup failure is only
            // printed.
            interstitialAd!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    loadAd()
                }
            })
            loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadData() {
        // Only the text is read here; it is parsed once all cards are picked.
        jsonText = TarotHelper.loadJsonFromAssets(applicationContext, "en/RelationshipPurpose.json")
        features = TarotHelper.getRelaPurTarotFeature()
        descriptions = TarotHelper.getRelaPurFeatureDescription(applicationContext)
    }

    // Shows the reading once every card of the spread has been picked
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked ${selectedCards.size}")
            // Checks the list size, not currentIndex, before building the reading.
            if (selectedCards.size == cardCount) {
                ll_swipe_up.visibility = View.VISIBLE
                sliding_layout.setTouchEnabled(true)

                Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()
                swipe.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scalegift));

                var data = arrayOfNulls<String>(cardCount)
                for (i in features.indices) {
                    // Each lookup key is the card's cardId followed by its position's feature, so
                    // the same card reads differently in different positions.
                    data[i] = selectedCards[i].cardId + features[i]
                    Log.i("ccccccc", data[i].toString())
                }
                try {
                    val results = TarotHelper.parseTexts(jsonText, data)
                    for (i in features.indices) {
                        // The position description is always set, but an empty or null result
                        // leaves the card's existing result unchanged.
                        selectedCards[i].tag = descriptions[i]
                        if (results[i] != "" && results[i] != null) {
                            selectedCards[i].result = results[i]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                list.layoutManager = LinearLayoutManager(applicationContext)
                list.adapter = CardAdapter(this@RelationshipPurposeWork, applicationContext, selectedCards)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerReceiver at the end of onCreate.
        unregisterReceiver(broadcastReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar up arrow takes the same finish, ad and log path as the back button.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Turns the card over in two half rotations, swapping the image in between
    private fun animateFlip(card: Card, image: ImageView) {
        val scale = resources.displayMetrics.density
        // Scales camera distance by density plus a third, e.g. density 3.0 multiplies it by 4, so
        // the rotation looks less distorted.
        val newDistance = scale + scale / 3
        image.cameraDistance = image.cameraDistance * newDistance
        var showFront = true
        // The first half turns the card edge-on at 90 degrees, where the image swap can't be seen.
        // The second half starts at -90 and returns to 0, for 800 ms in all.
        image.animate().withLayer()
            .rotationY(90f)
            .setDuration(400)
            .withEndAction {
                // showFront is a fresh local set to true on each call, so a flip shows the card's
                // face.
                if (showFront) {
                    image.setImageResource(card.imageRes)
                    Log.i("cccccc", card.cardId)
                    showFront = false
                } else {
                    image.setImageResource(R.drawable.cardback)
                    showFront = true
                }
                image.rotationY = -90f
                image.animate().withLayer().rotationY(0f).setDuration(400).start()
            }
            .start()
    }


    private fun loadAd() {
        try {
            // No request is made for ad-free users.
            if (!NetworkUtils.isAdFree(this)) {
                Log.d("xxxx", ConsentInformation.getInstance(this).getConsentStatus().toString() + " - " +
                        ConsentStatus.PERSONALIZED.toString() + " - " + ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown())
                val adRequest: AdRequest
                // A plain request is sent when the consent status string equals PERSONALIZED or
                // isRequestLocationInEeaOrUnknown() is false. Otherwise non-personalized extras are
                // added for the AdMob adapter.
                if (ConsentInformation.getInstance(this).getConsentStatus().toString() == ConsentStatus.PERSONALIZED.toString() ||
                    !ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                    adRequest = AdRequest.Builder().build()
                } else {
                    adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras()).build()
                }

                // If setup failed and interstitialAd is null, the exception here is caught below
                // and only logged.
                interstitialAd!!.loadAd(adRequest)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("xxxxx", "load inter fail")
        }
    }
}
