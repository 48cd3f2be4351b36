/*
 * Runs a five-card reading in which the user taps five face-down card views, and each tap reveals
 * the next card from a shuffled list and stores it in that view's deck slot. After the fifth tap a
 * broadcast reaches the activity's own receiver. The receiver builds lookup keys from card ids and
 * feature keys, fills each card's tag and result from the loaded JSON text, and lists the deck in
 * a RecyclerView inside a sliding panel. Users who are neither ad-free nor VIP must earn a
 * rewarded video before the panel accepts touches. Without a network they get a dialog that opens
 * Wi-Fi settings, and returning from there reloads the ad.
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

import app.reading.ResourceIds
import app.reading.model.Card
import app.reading.model.TarotHelper
import app.adapter.CardAdapter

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
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState

import java.util.Collections
import jp.wasabeef.blurry.Blurry

class FindLoveWork : AppCompatActivity(), RewardedVideoAdListener{

    private lateinit var rewardedVideoAd: RewardedVideoAd

    /**
     * Index of the next card to take from the shuffled cardList; each tap increments it, so after
     * five taps it equals cardCount.
     */
    var current = 0
    /**
     * Sizes tarotFeatures and featureDescriptions, is passed to initCardListWithSize for deck, and
     * divides the screen width to size each card view.
     */
    val cardCount = 5
    /**
     * Filled by initCardViews in slot order; a view's position in this list is the deck slot its
     * tap writes to.
     */
    val cardViews = ArrayList<ImageView>()
    private val cardList = ArrayList<Card>()
    private val cardIdList = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()

    /**
     * Raw JSON read from assets in loadFeatureData, parsed later with the keys the receiver
     * builds.
     */
    var cardJson = ""
        private set
    var tarotFeatures = Array(cardCount){""}
        private set
    var featureDescriptions = Array(cardCount){""}
        private set
    /**
     * Replaced in initCardViews; the click handlers write into it by index, so it must already
     * hold one entry per card view before any tap.
     */
    var deck = ArrayList<Card>()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.spread_find_love_work)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.setDisplayShowHomeEnabled(true)

        setTitle(getString(R.string.findlover))
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        // Must run before the click-listener loop below, which iterates cardViews and writes into
        // deck.
        initCardViews()

        loadFeatureData()
        initRewardedVideo()

        // One Card per id, so cardImageIds and cardNameIds must be at least as long as cardIdList.
        for (i in cardIdList.indices) {
            val card = Card(i, cardIdList[i], cardImageIds[i], cardNameIds[i])
            cardList.add(card)
        }

        // After shuffling, tap order decides which card lands where: the first tapped slot always
        // gets cardList[0], whatever its position.
        Collections.shuffle(cardList)

        val displaymetrics = DisplayMetrics()
        windowManager.getDefaultDisplay().getMetrics(displaymetrics)
        // Example: a 1080-pixel wide screen gives 216-pixel cards, and the 3:2 ratio below makes
        // them 324 pixels tall.
        val cardWidth = displaymetrics.widthPixels / cardCount

        for (i in cardViews.indices) {
            cardViews[i].layoutParams.width = cardWidth
            cardViews[i].layoutParams.height = cardWidth * 3 / 2

            // Each listener captures its own slot index i but reads current at tap time, so cards
            // are dealt in the order the slots are tapped.
            cardViews[i].setOnClickListener {
                val card = cardList[current]

                deck[i] = card
                flipCard(card, cardViews[i])
                // Making the view unclickable stops a second tap on the same slot from advancing
                // current again.
                cardViews[i].isClickable = false
                current++

                if(current == cardCount){
                    sendBroadcast(Intent(TarotHelper.ACTION_CARDS_PICKED))
                }
            }
        }

        findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener{
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                Log.i("bbbbb", "onPanelSlide, offset $slideOffset")
                val arrow = findViewById<ImageView>(ResourceIds.swipe)
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the arrow turns
                // from 0 to 180 degrees; half-open gives 90.
                arrow.rotationX = 180f*slideOffset
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: PanelState,
                newState: PanelState
            ) {
                Log.i("bbbbb", "onPanelStateChanged $newState")
                // Blurs the main content only while the panel is fully expanded; every other state
                // removes the blur.
                if((newState == PanelState.EXPANDED)){
                    val target = Blurry.with(applicationContext)
                    target.radius(10)
                    target.sampling(8)
                    target.color(Color.argb(66, 255, 255, 0))
                    target.async()
                    target.animate(300)
                    target.onto(findViewById<LinearLayout>(ResourceIds.main_content))
                }
                else{
                    Blurry.delete(findViewById<LinearLayout>(ResourceIds.main_content))
                }
            }

        })

        findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).setFadeOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).panelState = PanelState.COLLAPSED
            }

        })

        // The swipe bar stays hidden and the panel ignores touch until all cards are picked; the
        // receiver then decides whether to unlock directly or after a reward.
        findViewById<LinearLayout>(ResourceIds.ll_swipe_up).visibility = View.INVISIBLE
        findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).isTouchEnabled = false


        val filter = IntentFilter(TarotHelper.ACTION_CARDS_PICKED)
        // resultReceiver is a property initialised during construction, so it exists here;
        // onDestroy unregisters it.
        registerReceiver(this.resultReceiver, filter)

        setupQuitDialog()

    }

    /**
     * Handles the ACTION_CARDS_PICKED broadcast sent by the fifth tap.
     */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.i("ccccccc", "size picked ${deck.size}")

            // Compares deck.size rather than current; deck was created in initCardViews from a
            // request for cardCount entries.
            if(deck.size == cardCount){
                findViewById<LinearLayout>(ResourceIds.ll_swipe_up).visibility = View.VISIBLE

                // Ad-free or VIP users get the panel unlocked at once; others must tap the swipe
                // bar, which plays the rewarded video when a network is available and otherwise
                // opens the Wi-Fi dialog.
                if(!NetworkUtils.isAdFree(applicationContext) && !NetworkUtils.isVip(applicationContext)){
                    findViewById<LinearLayout>(ResourceIds.ll_swipe_up).setOnClickListener {
                        if(NetworkUtils.isNetworkAvailable(applicationContext)){
                            showRewardedAd()
                        }
                        else {
                            showQuitDialog()
                        }
                    }
                }
                else{
                    findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).isTouchEnabled = true
                }

                findViewById<ImageView>(ResourceIds.swipe).startAnimation(AnimationUtils.loadAnimation(applicationContext,R.anim.scalegift))

                val keys = arrayOfNulls<String>(deck.size)
                for (i in tarotFeatures.indices) {

                    // The lookup key joins the card id with the feature key for the same slot. The
                    // receiver walks tarotFeatures.indices over deck and keys, so
                    // tarotFeatures must not be longer than deck.
                    keys[i] = deck[i].cardId + tarotFeatures[i]
                    Log.i("ccccccc", "${keys[i]}")
                }

                // A parse failure is only printed; the list below is still shown with whatever
                // tags and results were set before the exception.
                try {
                    val results = TarotHelper.parseTexts(cardJson, keys)

                    for (i in tarotFeatures.indices) {
                        // The tag comes from the slot's description, so slot order decides which
                        // question each card answers.
                        deck[i].tag = featureDescriptions[i]
                        if(results[i] != "" || results[i] != null)
                            deck[i].result = results[i]
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                }

                // The adapter is set here, so the result list is built only after all cards are
                // picked.
                findViewById<RecyclerView>(ResourceIds.list).layoutManager = LinearLayoutManager(applicationContext)
                findViewById<RecyclerView>(ResourceIds.list).adapter = CardAdapter(this@FindLoveWork, applicationContext, deck)
            }
        }

    }

    /**
     * Undoes the receiver registration made in onCreate and releases the rewarded ad instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ImageView>(ResourceIds.swipe).clearAnimation()
        unregisterReceiver(resultReceiver);
        rewardedVideoAd.destroy(this)
    }

    /**
     * The order of the adds fixes slot indices 0 to 4, and the number of views added has to match
     * cardCount.
     */
    private fun initCardViews() {

        deck = TarotHelper.initCardListWithSize(cardCount)

        cardViews.add(findViewById(ResourceIds.card1))
        cardViews.add(findViewById(ResourceIds.card2))
        cardViews.add(findViewById(ResourceIds.card3))
        cardViews.add(findViewById(ResourceIds.card4))
        cardViews.add(findViewById(ResourceIds.card5))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Two-stage flip: the card rotates to 90 degrees so it is edge-on, its image is swapped while
     * it is invisible, then it jumps to -90 and rotates back to 0, each half taking 600 ms.
     */
    private fun flipCard(card: Card, image: ImageView) {

        var showFront = true
        val scale = resources.displayMetrics.density
        // Scales the existing camera distance by four thirds of the density, so density 3 gives a
        // factor of 4; a larger distance reduces perspective stretching during the rotation.
        image.cameraDistance = image.cameraDistance * (scale + scale / 3)
        image.animate()
                .withLayer()
                .rotationY(90f)
                .setDuration(600)
                .withEndAction {

                    // showFront starts true on every call, so this branch sets the card's face
                    // image.
                    if (showFront) {
                        image.setImageResource(card.imageRes)
                        Log.i("cccccc", card.cardId)
                        showFront = false
                    } else {
                        image.setImageResource(R.drawable.cardback)
                        showFront = true
                    }

                    image.rotationY = -90f
                    image.animate()
                            .withLayer()
                            .rotationY(0f)
                            .setDuration(600)
                            .start()
                }
                .start()

    }

    /**
     * Finishes first, then shows an interstitial (MainActivity.showInterstitialAd) and sends the
     * log broadcast.
     */
    override fun onBackPressed() {
        finish()
        MainActivity.showInterstitialAd()

        val intent = Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE, 34)
        sendBroadcast(intent)
    }

    private fun loadFeatureData(){
        // The asset path is fixed to the en folder.
        cardJson = TarotHelper.loadJsonFromAssets(applicationContext,"en/FindLove.json")
        tarotFeatures = TarotHelper.getFindLoveTarotFeature()

        featureDescriptions = TarotHelper.getFindLoveDescriptions(applicationContext)
    }

    private fun setupQuitDialog(){

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Example: a 1080-pixel screen gives an 810-pixel wide frame, and 810 * 4 / 7 with integer
        // division makes it 462 pixels tall.
        val quitWidth = displaymetrics.widthPixels * 3 / 4
        findViewById<FrameLayout>(ResourceIds.frame_quit).layoutParams.width = quitWidth
        findViewById<FrameLayout>(ResourceIds.frame_quit).layoutParams.height = quitWidth * 4 / 7

        // Starts hidden; showQuitDialog reveals it when the swipe bar is tapped without a network.
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.GONE

        // A tap on the dialog's outer container also dismisses it.
        findViewById<LinearLayout>(ResourceIds.quit_dlg).setOnClickListener {
            hideQuitDialog()
        }

        findViewById<TextView>(ResourceIds.quit_yes).setOnClickListener {
            // Request code 101 routes the return through onActivityResult, which retries the ad
            // load whatever the result code.
            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 101)
            hideQuitDialog()
        }


        findViewById<TextView>(ResourceIds.quit_no).setOnClickListener {
            hideQuitDialog()
        }

    }

    private fun showQuitDialog(){
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.VISIBLE
    }

    private fun hideQuitDialog(){
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.GONE
    }

    private fun initRewardedVideo(){
        // Use an activity context to get the rewarded video instance.
        MobileAds.initialize(this, getString(R.string.VIDEO_G))

        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedVideoAd.setRewardedVideoAdListener(this)

        loadRewardedAd()
    }

    /**
     * Only the ad-free flag gates loading here.
     */
    private fun loadRewardedAd() {
        if (!NetworkUtils.isAdFree(this)) {
            Log.i("sssssss","Loading video")
            rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), AdRequest.Builder().build())
        }
    }

    fun showRewardedAd() {
        // If no ad has loaded yet, the tap does nothing; the video_play icon appears only after
        // onRewardedVideoAdLoaded.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show()
        }
    }

    /**
     * Earning the reward unlocks the panel, stops the swipe bar from reacting to taps, and
     * releases the ad instance.
     */
    override fun onRewarded(reward: RewardItem) {
        findViewById<SlidingUpPanelLayout>(ResourceIds.sliding_layout).isTouchEnabled = true
        findViewById<LinearLayout>(ResourceIds.ll_swipe_up).isClickable = false
        Toast.makeText(applicationContext,getString(R.string.swipe_up_to_see_res),Toast.LENGTH_LONG).show()
        rewardedVideoAd.destroy(this)
    }

    override fun onRewardedVideoCompleted() {

    }

    /**
     * The play icon signals that a video is ready; onRewardedVideoAdOpened hides it again.
     */
    override fun onRewardedVideoAdLoaded() {
        findViewById<ImageView>(ResourceIds.video_play).visibility = View.VISIBLE
    }

    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdClosed() {

    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

    }

    override fun onRewardedVideoAdOpened() {
        findViewById<ImageView>(ResourceIds.video_play).visibility = View.GONE
    }

    /**
     * Forwards the activity lifecycle to the ad instance so it can resume playback state.
     */
    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onPause() {
        super.onPause()
        rewardedVideoAd.pause(this)
    }

    /**
     * Any returning activity, including the Wi-Fi settings started with request 101, triggers a
     * new ad load attempt.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loadRewardedAd()
    }
}
