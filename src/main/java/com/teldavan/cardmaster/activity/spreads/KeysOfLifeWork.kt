/*
 * Runs a seven-card spread screen. onCreate builds a deck from TarotHelper's parallel id lists and
 * shuffles it, and each tap on one of seven card views deals the next deck card into that slot and
 * flips it face up. After the seventh pick the activity broadcasts ACTION_CARDS_PICKED, which its
 * own registered receiver handles. The receiver unlocks the sliding panel, builds text keys from
 * each picked card's id plus its slot feature, parses result texts from the loaded JSON and fills
 * the RecyclerView. Expanding the panel blurs the main content and any other panel state removes
 * the blur.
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
import com.teldavan.cardmaster.utils.ThemeUtils
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import jp.wasabeef.blurry.Blurry
import java.util.Collections

class KeysOfLifeWork : AppCompatActivity() {

    /**
     * Position of the next card to deal from the shuffled deck, which also makes it the number of
     * picks so far.
     */
    var currentIndex = 0
    /**
     * Sizes the feature and description arrays and sets the pick threshold, so it must equal the
     * seven card views added in initCardImageViews.
     */
    val cardCount = 7
    val cardImageViews = ArrayList<ImageView>()
    private val deck = ArrayList<Card>()
    private val cardIds = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()
    var keysOfLifeJson = ""
    /**
     * Empty placeholders that loadData replaces; the receiver reads them by slot index up to
     * cardFeatures.size.
     */
    var cardFeatures = Array<String>(cardCount) { "" }
    var cardDescriptions = Array<String>(cardCount) { "" }
    /**
     * Replaced in initCardImageViews; index i belongs to cardImageViews[i], so the order is by
     * slot, not by the order of taps.
     */
    var pickedCards = ArrayList<Card>()
    private val pickReceiver = CardPickedReceiver()

    // handles the broadcast sent once a card is picked; shows the results when all cards are picked
    private inner class CardPickedReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked " + pickedCards.size)
            // Continues only when the list holds exactly cardCount entries; otherwise the
            // broadcast is ignored.
            if (pickedCards.size == cardCount) {
                val ll_swipe_up = findViewById<LinearLayout>(R.id.ll_swipe_up)
                ll_swipe_up.visibility = View.VISIBLE

                val slidingLayout = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                slidingLayout.isTouchEnabled = true

                Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()

                val swipeImageView = findViewById<ImageView>(R.id.swipe)
                swipeImageView.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.scalegift))

                // Each key is the picked card's id followed by the feature string of its slot, so
                // the same card gives a different key in a different slot.
                val keys = arrayOfNulls<String>(cardCount)
                for (i in 0 until cardFeatures.size) {
                    keys[i] = pickedCards[i].cardId + cardFeatures[i]
                    Log.i("ccccccc", keys[i])
                }

                // If parseTexts throws, the exception is only printed and no tag or result is set,
                // yet the adapter below is still attached with the picked cards.
                try {
                    val results = TarotHelper.parseTexts(keysOfLifeJson, keys)
                    for (i in 0 until cardFeatures.size) {
                        pickedCards[i].tag = cardDescriptions[i]
                        // An empty or null text leaves whatever result the card already had.
                        if (results[i] != "" && results[i] != null) {
                            pickedCards[i].result = results[i]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val recyclerView = findViewById<RecyclerView>(R.id.list)
                recyclerView.layoutManager = LinearLayoutManager(applicationContext)
                recyclerView.adapter = CardAdapter(this@KeysOfLifeWork, applicationContext, pickedCards)
            }
        }

    }

    // init the picked card list and add card ImageViews to List
    private fun initCardImageViews() {
        // Must run before any click, because the click listeners assign into pickedCards by slot
        // index.
        pickedCards = TarotHelper.initCardListWithSize(cardCount)

        cardImageViews.add(findViewById<ImageView>(R.id.card1))
        cardImageViews.add(findViewById<ImageView>(R.id.card2))
        cardImageViews.add(findViewById<ImageView>(R.id.card3))
        cardImageViews.add(findViewById<ImageView>(R.id.card4))
        cardImageViews.add(findViewById<ImageView>(R.id.card5))
        cardImageViews.add(findViewById<ImageView>(R.id.card6))
        cardImageViews.add(findViewById<ImageView>(R.id.card7))
    }

    private fun loadData() {
        // The JSON is always read from the English asset path, whatever the device language.
        keysOfLifeJson = TarotHelper.loadJsonFromAssets(applicationContext, "en/KeysOfLife.json")
        cardFeatures = TarotHelper.getKeysOfLifeTarotFeature()
        cardDescriptions = TarotHelper.getKeysOfLifeDescription(applicationContext)
    }

    /**
     * Finishes first, then shows the interstitial and broadcasts an ADD_LOG intent carrying this
     * spread's reading type.
     */
    override fun onBackPressed() {
        finish()
        MainActivity.showInterstitialAd()
        sendBroadcast(Intent("ADD_LOG").putExtra(TarotHelper.EXTRA_READING_TYPE, 35))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_keys_of_life)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.keyoflife)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)
        initCardImageViews()
        loadData()

        // Card i takes cardImageIds[i] and cardNameIds[i], so all three TarotHelper lists must
        // have at least as many entries as cardIds.
        for ((i, cardId) in cardIds.withIndex()) {
            val card = Card(i, cardId, cardImageIds[i], cardNameIds[i])
            deck.add(card)
        }
        // Shuffling once before any click makes dealing by currentIndex a random draw without
        // repeats.
        Collections.shuffle(deck)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // Cards are a fifth of the screen width with a 2:3 ratio; at 1080 px wide that gives 216 x
        // 324 px.
        val size = displayMetrics.widthPixels / 5

        // set size for every card (in px)
        for (i: Int in 0 until cardImageViews.size) {
            cardImageViews[i].layoutParams.width = size
            cardImageViews[i].layoutParams.height = size * 3 / 2
            // add Click listeners to all Card ImageViews
            cardImageViews[i].setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View) {
                    // Slots may be tapped in any order; tapping card3 first puts deck[0] into
                    // pickedCards[2].
                    val pickedCard = deck[currentIndex]
                    pickedCards[i] = pickedCard
                    flipCard(pickedCard, cardImageViews[i])
                    // Disabling the view means each slot is dealt once, so currentIndex rises at
                    // most to cardCount.
                    cardImageViews[i].isClickable = false

                    currentIndex++

                    if (currentIndex == cardCount) {
                        // Sent only on the seventh pick; the receiver registered at the end of
                        // onCreate shows the results.
                        sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                    }
                }

            })
        }

        // slider callback
        val slidingLayout = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        slidingLayout.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {

            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                val swipeImageView = findViewById<ImageView>(R.id.swipe)
                // Flips the swipe arrow with the panel: offset 0.5 gives 90 degrees and a fully
                // open panel gives 180 degrees.
                swipeImageView.rotationX = 180f * slideOffset
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                Log.i("bbbbb", "onPanelStateChanged $newState")
                // The blur uses radius 10 and sampling 8 with a translucent yellow tint, and it
                // fades in over 300 ms.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    val target = Blurry.with(applicationContext)
                    target.radius(10)
                    target.sampling(8)
                    target.color(Color.argb(66, 255, 255, 0))
                    target.async()
                    target.animate(300)
                    target.onto(findViewById<LinearLayout>(R.id.main_content))
                } else {
                    Blurry.delete(findViewById<LinearLayout>(R.id.main_content))
                }
            }

        })

        // collapse slider by clicking on background
        slidingLayout.setFadeOnClickListener(View.OnClickListener {
            val slidingLayout = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
            slidingLayout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        })

        val ll_swipe_up = findViewById<LinearLayout>(R.id.ll_swipe_up)
        ll_swipe_up.visibility = View.INVISIBLE

        // The panel stays locked until the receiver enables touch after all cards are picked.
        slidingLayout.isTouchEnabled = false
        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        // The receiver is registered here and unregistered in onDestroy, so it only handles
        // broadcasts while this activity exists.
        registerReceiver(pickReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(pickReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


    // animating picked card
    private fun flipCard(card: Card, view: ImageView) {
        var front = true
        val scale = resources.displayMetrics.density
        // Scales the current camera distance by density plus a third of density (density 3 gives a
        // factor of 4), so a deep 3D turn does not distort the card.
        val distance = scale + scale / 3
        view.cameraDistance = view.cameraDistance * distance

        view.animate()
                .withLayer()
                .rotationY(90f)
                .setDuration(400)
                .withEndAction(object : Runnable {
                    override fun run() {
                        // front is local to this call and starts true, so the first end action
                        // shows the card face; the cardback branch runs only if the same end
                        // action runs again.
                        if (front) {
                            view.setImageResource(card.imageRes)
                            Log.i("cccccc", card.cardId)
                            front = false
                        } else {
                            view.setImageResource(R.drawable.cardback)
                            front = true
                        }
                        // Starting the second half at -90 degrees and turning to 0 makes the new
                        // face appear to finish the same rotation.
                        view.rotationY = -90f
                        view.animate()
                                .withLayer()
                                .rotationY(0f)
                                .setDuration(400)
                                .start()
                    }
                })
                .start()

    }
}
