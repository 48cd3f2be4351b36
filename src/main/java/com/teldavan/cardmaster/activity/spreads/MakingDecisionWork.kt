/*
 * Runs a four-card decision-making tarot spread: the player taps four face-down cards, each tap
 * flips one card from a shuffled deck, and the fourth tap broadcasts that picking is done. The
 * inner receiver answers that broadcast by parsing readings from a bundled JSON asset into the
 * picked cards and listing them in a sliding-up panel. The panel stays locked until the user is
 * ad-free or VIP, or finishes a rewarded video. With no network, a dialog sends them to Wi-Fi
 * settings, and returning from there reloads the ad. onCreate must run initCards, loadData and
 * initAds before anything else touches the views, texts or ad object.
 */
package com.teldavan.cardmaster.activity.spreads

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import app.adapter.CardAdapter
import app.reading.model.Card
import app.reading.model.TarotHelper

import jp.wasabeef.blurry.Blurry

import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.ThemeUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout

import java.util.Collections

class MakingDecisionWork : AppCompatActivity(), RewardedVideoAdListener {
    private lateinit var rewardedVideoAd: RewardedVideoAd
    /**
     * Counts the cards picked so far and doubles as the index of the next card taken from the
     * shuffled cardList.
     */
    var current: Int = 0
    val numCards = 4
    val cardViews: ArrayList<ImageView> = ArrayList()
    private val cardList: ArrayList<Card> = ArrayList()
    /**
     * These three arrays are read in parallel by index in onCreate, so they need equal lengths or
     * the deck build fails.
     */
    private val cardIds = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()

    var jsonText = ""
        private set
    var tarotFeatures: Array<String> = Array(numCards) { "" }
        private set
    var descriptions: Array<String> = Array(numCards) { "" }
        private set
    var selectedCards: ArrayList<Card> = ArrayList()
        private set
    private val pickReceiver = CardPickReceiver()

    private fun initCards() {
        // The slots are replaced by index on each pick, so selectedCards must already hold
        // numCards entries before the first click.
        selectedCards = TarotHelper.initCardListWithSize(numCards)
        // The order of the views fixes spread position: card1 is slot 0, whose reading key uses
        // tarotFeatures[0].
        cardViews.add(findViewById(R.id.card1))
        cardViews.add(findViewById(R.id.card2))
        cardViews.add(findViewById(R.id.card3))
        cardViews.add(findViewById(R.id.card4))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_making_decision)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        title = getString(R.string.decisionmaking)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        // initCards fills cardViews before the listener loop below iterates it. initAds sets the
        // lateinit rewardedVideoAd before onResume calls resume on it.
        initCards()
        loadData()
        initAds()
        for (i in cardIds.indices) {
            val cardId = cardIds[i]
            val imageRes = cardImageIds[i]
            val nameRes = cardNameIds[i]
            val card = Card(i, cardId, imageRes, nameRes)
            cardList.add(card)
        }
        // The deck is shuffled once per activity, so each pick takes the next unused card and no
        // card can be drawn twice.
        Collections.shuffle(cardList)
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The card size follows the screen width, for example 1080 px wide gives 216 by 324 px
        // cards with a 2:3 ratio.
        val cardWidth = displayMetrics.widthPixels / 5
        for (i in cardViews.indices) {
            cardViews[i].layoutParams.width = cardWidth
            cardViews[i].layoutParams.height = cardWidth * 3 / 2
            // Each view turns itself unclickable after one tap, so four taps on four different
            // views bring current to numCards exactly once.
            cardViews[i].setOnClickListener {
                val card = cardList[current]
                selectedCards[i] = card
                flipCard(card, cardViews[i])
                cardViews[i].isClickable = false
                current++
                if (current == numCards) {
                    // The results are built in CardPickReceiver rather than here. Any broadcast of
                    // this action also triggers it while the activity is registered.
                    sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                }
            }
        }
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                val imageView = findViewById<ImageView>(R.id.swipe)
                // The swipe icon tilts with the drag, upside down (180 degrees) at full expansion.
                imageView.rotationX = 180 * slideOffset
            }

            override fun onPanelStateChanged(panel: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
                Log.i("bbbbb", "onPanelStateChanged $newState")
                // Blur is drawn over the main content only while the panel is fully expanded. Any
                // other state deletes it, so the content shows clearly again once the panel
                // collapses or starts moving.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    val blurBuilder = Blurry.with(applicationContext)
                    blurBuilder.radius(10)
                    blurBuilder.sampling(8)
                    blurBuilder.color(Color.argb(66, 255, 255, 0))
                    blurBuilder.async()
                    blurBuilder.animate(300)
                    blurBuilder.onto(findViewById<LinearLayout>(R.id.main_content))
                } else {
                    Blurry.delete(findViewById<LinearLayout>(R.id.main_content))
                }
            }
        })
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).setFadeOnClickListener { findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED }
        // The swipe-up prompt stays hidden and the panel ignores drags until all cards are picked.
        // After that, either the receiver or onRewarded enables touch.
        findViewById<LinearLayout>(R.id.ll_swipe_up).visibility = View.INVISIBLE
        findViewById<SlidingUpPanelLayout>(R.id.sliding_layout).isTouchEnabled = false
        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        // This receiver is unregistered in onDestroy. It relies on loadData having already set
        // jsonText, tarotFeatures and descriptions.
        registerReceiver(pickReceiver, filter)
        setupQuitDialog()
    }

    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onBackPressed() {
        // Back never reaches super. The activity finishes here, then shows an interstitial through
        // MainActivity.showInterstitialAd and notifies the log receiver.
        finish()
        MainActivity.showInterstitialAd()
        val intent = Intent("ADD_LOG")
        // The reading type travels with the broadcast as extra value 33.
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, 33)
        sendBroadcast(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver started a repeating scale animation on this icon, so it is cleared before
        // the activity goes away.
        findViewById<ImageView>(R.id.swipe).clearAnimation()
        unregisterReceiver(pickReceiver)
        rewardedVideoAd.destroy(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // After handling home, the method still returns super's result instead of claiming the
            // event.
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Flips a card in two 600 ms quarter turns. It turns to 90 degrees (edge-on), swaps the image
     * while invisible, snaps to -90, then turns back to 0, so the new face appears without a
     * mirrored frame.
     */
    private fun flipCard(card: Card, imageView: ImageView) {
        var showFront = true
        val scale = resources.displayMetrics.density
        val distance = imageView.cameraDistance
        // Raising camera distance keeps the 3D rotation from stretching toward the viewer. At
        // density 3 the distance is multiplied by 4.
        imageView.cameraDistance = distance * (scale + scale / 3)
        imageView
                .animate()
                .withLayer()
                .rotationY(90f)
                .setDuration(600)
                .withEndAction(
                        Runnable {
                            // second quarter turn
                            if (showFront) {
                                imageView.setImageResource(card.imageRes)
                                Log.i("cccccc", card.cardId)
                                showFront = false
                            } else {
                                imageView.setImageResource(R.drawable.cardback)
                                showFront = true
                            }
                            imageView.rotationY = -90f
                            imageView
                                    .animate()
                                    .withLayer()
                                    .rotationY(0f)
                                    .setDuration(600)
                                    .start()
                        }).start()
    }

    /**
     * Runs on the main thread once all cards are flipped. It reveals the swipe prompt, decides how
     * the panel unlocks, builds reading keys, and binds the list.
     */
    private inner class CardPickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked " + selectedCards.size)
            if (selectedCards.size == numCards) {
                findViewById<LinearLayout>(R.id.ll_swipe_up).visibility = View
                        .VISIBLE
                // Ad-free or VIP users can drag the panel at once. Others get a click handler that
                // offers a rewarded video, or the Wi-Fi dialog when offline.
                if (NetworkUtils.isAdFree(applicationContext)
                        || NetworkUtils.isVip(applicationContext)) {
                    val panel = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
                    panel.isTouchEnabled = true
                } else {
                    findViewById<LinearLayout>(R.id.ll_swipe_up).setOnClickListener {
                        if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                            showRewardAd()
                        } else {
                            showQuitDialog()
                        }
                    }
                }
                findViewById<ImageView>(R.id.swipe).startAnimation(AnimationUtils.loadAnimation(
                        applicationContext, R.anim.scalegift))
                var paramsArray = arrayOfNulls<String>(numCards)
                for (i in tarotFeatures.indices) {
                    // Each lookup key joins a card's id with the feature text of its spread
                    // position. The loop expects selectedCards to have at least as many entries as
                    // tarotFeatures, and paramsArray (numCards long) too.
                    paramsArray[i] = selectedCards[i].cardId + tarotFeatures[i]
                    Log.i("ccccccc", paramsArray[i]!!)
                }
                // If parsing throws, the error is only printed. Tags and results stay as far as
                // the loop got, and the list below is still shown.
                try {
                    val readings = jsonText.let {
                        TarotHelper.parseTexts(it,
                                paramsArray)
                    }
                    for (i in tarotFeatures.indices) {
                        selectedCards[i].tag = descriptions[i]
                        if (readings[i] != "" || readings[i] != null) {
                            selectedCards[i].result = readings[i]
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val recyclerView = findViewById<RecyclerView>(R.id.list)
                recyclerView.layoutManager = LinearLayoutManager(applicationContext)
                // The adapter is given selectedCards itself, so it shows the tags and results set
                // just above.
                recyclerView.adapter = CardAdapter(this@MakingDecisionWork, applicationContext, selectedCards)
            }
        }
    }

    private fun loadData() {
        // The readings always come from the English asset path, whatever the device locale. The
        // features and descriptions are what give each slot its meaning in the reading.
        jsonText = TarotHelper.loadJsonFromAssets(applicationContext, "en/DecisionMaking.json")
        tarotFeatures = TarotHelper.getMakingDecisionTarotFeature()
        descriptions = TarotHelper.getMakingDecisionDescription(applicationContext)
    }

    private fun initAds() {
        MobileAds.initialize(this, getString(R.string.VIDEO_G))
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        // The activity is its own listener, so the callbacks below drive the reward flow.
        rewardedVideoAd.setRewardedVideoAdListener(this)
        loadAd()
    }

    private fun loadAd() {
        // Ad-free users never request a video, so showRewardAd finds nothing loaded and does
        // nothing for them.
        if (!NetworkUtils.isAdFree(this)) {
            rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), AdRequest.Builder().build())
        }
    }

    fun showRewardAd() {
        // Tapping before a video has loaded does nothing. onRewardedVideoAdLoaded shows the
        // video_play icon as the cue that a tap will work.
        if (rewardedVideoAd.isLoaded) {
            rewardedVideoAd.show()
        }
    }

    override fun onRewardedVideoAdLoaded() {
        val videoIcon = findViewById<ImageView>(R.id.video_play)
        videoIcon.visibility = View.VISIBLE
    }

    override fun onRewardedVideoCompleted() {}
    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoAdOpened() {
        val videoIcon = findViewById<ImageView>(R.id.video_play)
        videoIcon.visibility = View.GONE
    }

    /**
     * Earning the reward unlocks the panel drag, stops the prompt from taking clicks, and releases
     * the ad. onDestroy calls destroy again later.
     */
    override fun onRewarded(reward: RewardItem) {
        Toast.makeText(applicationContext, getString(R.string.swipe_up_to_see_res), Toast.LENGTH_LONG).show()
        val panel = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
        panel.isTouchEnabled = true
        val swipeUp = findViewById<LinearLayout>(R.id.ll_swipe_up)
        swipeUp.isClickable = false
        rewardedVideoAd.destroy(this)
    }

    override fun onRewardedVideoAdClosed() {}
    override fun onRewardedVideoStarted() {}
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}

    private fun setupQuitDialog() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The dialog is sized from the screen width, for example 1080 px wide gives 810 by 462 px,
        // since integer division drops the remainder.
        val dialogWidth = displayMetrics.widthPixels * 3 / 4
        findViewById<FrameLayout>(R.id.frame_quit).layoutParams.width = dialogWidth
        findViewById<FrameLayout>(R.id.frame_quit).layoutParams.height = dialogWidth * 4 / 7
        findViewById<LinearLayout>(R.id.quit_dlg).visibility = View.GONE
        // Tapping outside the buttons, on the dim backdrop, also closes the dialog.
        findViewById<LinearLayout>(R.id.quit_dlg).setOnClickListener { hideQuitDialog() }
        findViewById<TextView>(R.id.quit_yes).setOnClickListener {
            val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
            // Leaving for Wi-Fi settings returns through onActivityResult, which tries the ad load
            // again.
            startActivityForResult(intent, 101)
            hideQuitDialog()
        }
        findViewById<TextView>(R.id.quit_no).setOnClickListener { hideQuitDialog() }
    }

    private fun showQuitDialog() {
        findViewById<LinearLayout>(R.id.quit_dlg).visibility = View.VISIBLE
    }

    private fun hideQuitDialog() {
        findViewById<LinearLayout>(R.id.quit_dlg).visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any returning activity result triggers a fresh ad
        // load, skipped only for ad-free users.
        loadAd()
    }
}
