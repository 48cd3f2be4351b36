/*
 * Runs a ten-card Tree of Life tarot spread in which each tap on a face-down card view hands out
 * the next card from a shuffled deck and flips that view to show it. onCreate must run
 * initCardViews before attaching click listeners, and loadData before the last pick, because the
 * result step reads jsonText, tarotFeatures and cardDescriptions. The tenth pick broadcasts
 * ACTION_CARDS_PICKED to this activity's own registered receiver. The receiver builds one lookup
 * query per position, fills each picked card's tag and result, and unlocks the sliding panel that
 * lists them. An interstitial ad is reloaded after each close, and leaving the screen broadcasts a
 * log entry.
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

import jp.wasabeef.blurry.Blurry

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

import kotlinx.android.synthetic.main.spread_tree_of_life.*

class TreeOfLifeWork : AppCompatActivity() {

    private var interstitialAd: InterstitialAd? = null
    // Serves two roles: it is the index into allCards of the next card to hand out, and the count
    // of cards picked so far; reaching numCards triggers the broadcast.
    var current: Int = 0
    // Must match the ten views added in initCardViews, since spreadCards, queries and click
    // positions all share these indices.
    val numCards = 10

    val cardImages = ArrayList<ImageView>()
    private val allCards = ArrayList<Card>()
    private val cardIds = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()

    var jsonText = ""
    // The placeholders are replaced in loadData. The receiver loops over this array's indices, so
    // spreadCards, cardDescriptions and the parsed results must be at least as long.
    var tarotFeatures = Array(numCards, { _ -> "" })
    var cardDescriptions = Array(numCards, { _ -> "" })
    var spreadCards: ArrayList<Card> = ArrayList()
    // Registered in onCreate for ACTION_CARDS_PICKED and unregistered in onDestroy. It does
    // nothing unless spreadCards holds exactly numCards entries.
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked " + spreadCards.size.toString())
            if (spreadCards.size == numCards) {
                ll_swipe_up.visibility = View.VISIBLE
                sliding_layout.setTouchEnabled(true)

                Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()
                swipe.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scalegift))

                // Each query is the picked card's cardId followed by that position's feature text,
                // so position 0 queries spreadCards[0].cardId + tarotFeatures[0]. parseTexts then
                // resolves these against jsonText.
                val queries = Array(numCards, { _ -> "" })
                tarotFeatures.forEachIndexed { index, it ->
                    queries[index] = spreadCards[index].cardId + it
                    Log.i("ccccccc", queries[index])
                }

                val results = TarotHelper.parseTexts(jsonText, queries)
                Log.i("ccccccc", results.size.toString())
                tarotFeatures.forEachIndexed { index, _ ->
                    spreadCards[index].tag = cardDescriptions[index]
                    if (!results[index].equals("") || results[index] != null) {
                        spreadCards[index].result = results[index]
                    }
                }

                // The adapter is built only after every card's tag and result are set, so the list
                // shows the finished reading.
                list.layoutManager = LinearLayoutManager(applicationContext)
                list.adapter = CardAdapter(this@TreeOfLifeWork, applicationContext, spreadCards)
            }
        }
    }

    // The order of additions fixes each view's position: card1 is index 0 and card10 is index 9,
    // matching spreadCards, tarotFeatures and cardDescriptions.
    private fun initCardViews() {
        spreadCards = TarotHelper.initCardListWithSize(numCards)
        cardImages.add(card1)
        cardImages.add(card2)
        cardImages.add(card3)
        cardImages.add(card4)
        cardImages.add(card5)
        cardImages.add(card6)
        cardImages.add(card7)
        cardImages.add(card8)
        cardImages.add(card9)
        cardImages.add(card10)
    }

    // Creates the single interstitial and reloads it whenever it is closed, so a fresh ad is ready
    // for the next display. Any exception is printed and swallowed, which can leave interstitialAd
    // null; the !! in loadAd then throws inside its own try.
    private fun initInterstitialAd() {
        try {
            val ad = InterstitialAd(this)
            interstitialAd = ad
            ad.setAdUnitId(getString(R.string.INTER_G))
            ad.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    loadAd()
                }
            })
            loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadAd() {
        try {
            // Ad-free users skip the request, and nothing here retries it later.
            if (NetworkUtils.isAdFree(this)) {
                return
            }
            val consentInformation = ConsentInformation.getInstance(this)
            Log.d("xxxx", consentInformation.getConsentStatus().toString() + " - " + ConsentStatus.PERSONALIZED.toString() + " - " + ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown())
            // A plain request is sent when consent is personalized or
            // isRequestLocationInEeaOrUnknown() is false; otherwise the non-personalized extras
            // are attached.
            val requestAd = if (consentInformation.getConsentStatus().toString()
                            .equals(ConsentStatus.PERSONALIZED.toString()) ||
                    !ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
                AdRequest.Builder()
                        .build()
            } else {
                AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras())
                        .build()
            }
            interstitialAd!!.loadAd(requestAd)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("xxxxx", "load inter fail")
        }
    }

    // Reads the English spread JSON from assets together with the per-position feature and
    // description arrays that the receiver combines with the picked cards.
    private fun loadData() {
        jsonText = TarotHelper.loadJsonFromAssets(applicationContext, "en/TreeOfLife.json")
        tarotFeatures = TarotHelper.getTreeOfLifeTarotFeature()
        cardDescriptions = TarotHelper.getTreeOfLifeTarotDescription(applicationContext)
    }

    // Finishes the activity, asks MainActivity to show its interstitial, and broadcasts ADD_LOG
    // with reading type 32.
    override fun onBackPressed() {
        finish()
        MainActivity.showInterstitialAd()
        val dataUpdateIntent = Intent("ADD_LOG")
        dataUpdateIntent.putExtra(TarotHelper.EXTRA_READING_TYPE, 32)
        sendBroadcast(dataUpdateIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_tree_of_life)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.treeoflife)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        initCardViews()
        loadData()
        initInterstitialAd()

        // Builds the full deck with one Card per id, pairing image and name resources by the same
        // index. This assumes the three id arrays have equal length.
        for (idx: Int in cardIds.indices) {
            val id: String = cardIds[idx]
            val imageRes: Int = cardImageIds[idx]
            val nameRes: Int = cardNameIds[idx]
            val card = Card(idx, id, imageRes, nameRes)
            allCards.add(card)
        }
        // Shuffling once and then handing out allCards[0], [1], … in order gives each spread
        // distinct cards in random order.
        allCards.shuffle()
        //get screen dimension
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // The card size is derived from the screen width at a 2:3 ratio; on a 1080 px wide screen
        // each card is 180 px wide and 270 px tall.
        val imgWidth: Int = displaymetrics.widthPixels / 6
        cardImages.forEachIndexed { index, _ ->
            cardImages[index].layoutParams.width = imgWidth
            cardImages[index].layoutParams.height = imgWidth * 3 / 2
            cardImages[index].setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The view is made unclickable after its pick, so each position can be filled
                    // only once and current rises at most numCards times.
                    val card = allCards[current]
                    spreadCards[index] = card
                    animateFlip(card, cardImages[index])
                    cardImages[index].isClickable = false
                    current++
                    if (current == numCards) {
                        sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                    }
                }
            })
        }

        sliding_layout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                // Maps the slide offset to a flip of the swipe arrow: offset 0 gives 0°, offset
                // 0.5 gives 90°, and fully open (1.0) gives 180°.
                swipe.rotationX = (slideOffset * 180)
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                // The blur is applied only in the EXPANDED state. Every other state, including
                // dragging and collapsed, removes it.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // Blur the card area while the results panel is open
                    val blur = Blurry.with(applicationContext)
                    blur.radius(10)
                    blur.sampling(8)
                    // The blur uses a translucent yellow tint with alpha 66 out of 255.
                    blur.color(Color.argb(66, 255, 255, 0))
                    blur.async()
                    blur.animate(300)
                    blur.onto(main_content)
                } else {
                    Blurry.delete(main_content)
                }
                Log.i("bbbbb", "onPanelStateChanged " + newState)
            }
        })
        // Tapping the faded area collapses the panel.
        sliding_layout.setFadeOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })
        // The results handle stays hidden and the panel cannot be dragged until the receiver sees
        // all cards picked.
        ll_swipe_up.visibility = View.INVISIBLE
        sliding_layout.setTouchEnabled(false)
        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        registerReceiver(resultReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(resultReceiver)
    }

    // The toolbar's home button follows the same path as the back key, so it also triggers the
    // interstitial and the log broadcast.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // Rotates the view to 90°, where it is edge-on and invisible, then swaps the image. It then
    // snaps the view to -90° and rotates it back to 0°, for 800 ms in total, so the change of face
    // is never seen. showFront is local and starts true on each call.
    private fun animateFlip(card: Card, imageView: ImageView) {
        var showFront = true

        val scale = resources.displayMetrics.density
        // Multiplies the camera distance by 4/3 of the screen density; at density 3 the factor is
        // 4. This keeps the Y rotation from looking overly distorted. Because the factor compounds
        // on repeated calls, it relies on each view being flipped only once.
        imageView.cameraDistance = imageView.cameraDistance * (scale + scale / 3)

        imageView.animate()
                .withLayer()
                .rotationY(90f)
                .setDuration(400)
                .withEndAction(object : Runnable {
                    override fun run() {
                        if (showFront) {
                            imageView.setImageResource(card.imageRes)
                            Log.i("cccccc", card.cardId)
                            showFront = false
                        } else {
                            // Show back of card
                            imageView.setImageResource(R.drawable.cardback)
                            showFront = true
                        }

                        // Rotate the card back into view
                        imageView.rotationY = -90f
                        imageView.animate()
                                .withLayer()
                                .rotationY(0f)
                                .setDuration(400)
                                .start()
                    }
                })
                .start()
    }
}
