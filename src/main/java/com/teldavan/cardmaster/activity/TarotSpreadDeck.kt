/*
 * Runs a card draw: it deals a shuffled deck into a grid, lets the user pick a set number of
 * cards, flies each pick into one of five slots, and then opens a result screen. onCreate reads
 * the spread settings from the intent, builds the deck and sizes the views, chooses cardCount and
 * nextIntent, registers two receivers and broadcasts "SHOW_DECK" to deal the first hand. Each
 * "move" broadcast adds one card to selectedCards and fills the slot at the same index in
 * cardViews and effectViews. When the last card lands, a start button appears. It launches the
 * result directly, after a rewarded video, or shows a dialog offering Wi-Fi settings when offline.
 */
package com.teldavan.cardmaster.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.adapter.CardBackAdapter
import app.reading.ResourceIds
import app.reading.model.Card
import app.reading.model.TarotHelper

import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.materialcardview.MyGridLayoutManager
import com.teldavan.cardmaster.materialcardview.SpacingDecoration
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.ThemeUtils
import com.teldavan.cardmaster.view.FontTextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

class TarotSpreadDeck : AppCompatActivity(), RewardedVideoAdListener {
    /**
     * Read from EXTRA_READING_TYPE. It chooses cardCount and the next screen, and it is passed on
     * to the result.
     */
    var spreadType: Int = 0
        private set
    /**
     * Starts as the intent extra, but onCreate overwrites it for every spreadType below 200.
     * updateDrawState compares the number of picks with it.
     */
    var cardCount: Int = 0
        private set
    var isRewardMode: Boolean = false
        private set
    /**
     * The full deck is built once in onCreate. It is shuffled in place on every deal, so a new
     * deal keeps the same Card objects.
     */
    private val cardList = ArrayList<Card>()
    /**
     * These three arrays are read together by index, so entry i of each describes the same card.
     */
    private val cardIds = TarotHelper.getCardIds()
    private val cardImageIds = TarotHelper.getCardImageIds()
    private val cardNameIds = TarotHelper.getCardNameIds()
    /**
     * Assigned in every onCreate branch. Extras are added when the start button is tapped, and it
     * is launched either from that tap or from onRewarded.
     */
    var nextIntent: Intent? = null
        private set
    /**
     * Slots are filled in list order, so the first pick lands in res3, then res4, res2, res5 and
     * res1. effectViews uses the same order so the indexes match.
     */
    private val cardViews = ArrayList<ImageView>()
    private val effectViews = ArrayList<ImageView>()
    /**
     * Each deal replaces this list with a new one instead of clearing it.
     */
    private var selectedCards = ArrayList<Card>()
    private lateinit var rewardedVideoAd: RewardedVideoAd
    var isVideoUnlocked : Boolean = false
        private set
    /**
     * Recreated on every deal. moveReceiver and updateDrawState use its enabled flag to block
     * picks while a card is flying.
     */
    private lateinit var cardAdapter: CardBackAdapter

    // Hides the drawn cards and deals a freshly shuffled deck
    private val resetReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            for (iv in cardViews) {
                iv.visibility = View.GONE
            }
            for (iv in effectViews) {
                iv.visibility = View.GONE
            }
            // INVISIBLE hides the start button but keeps its layout space.
            findViewById<LinearLayout>(ResourceIds.btnstart).visibility = View.INVISIBLE
            findViewById<FontTextView>(ResourceIds.cardDraw).visibility = View.VISIBLE
            findViewById<FontTextView>(ResourceIds.cardDraw).text = getDrawCardsLabel(applicationContext, cardCount)
            setupCardList()
        }
    }

    // A card was picked from the deck at the given position
    private val moveReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            if (intent == null) return
            // A missing extra, a value that is not a Card, or a failed read all give null, and the
            // handler then returns without changing anything.
            val card = try {
                intent.getSerializableExtra("card") as? Card
            } catch (e: RuntimeException) {
                null
            } ?: return
            // Drops a pick once all five slots are used. cardCount itself is enforced later by
            // updateDrawState.
            if (selectedCards.size >= cardViews.size || selectedCards.size >= effectViews.size) return

            // The screen point where the flying card starts. Both coordinates default to 0 when
            // absent.
            val localX = intent.getFloatExtra("X", 0f)
            val localY = intent.getFloatExtra("Y", 0f)

            selectedCards.add(card)

            // For example, the first pick makes the size 1, so it goes to index 0, which is the
            // res3 slot.
            val slotIndex = selectedCards.size-1

            Log.i("bbbbbb", "${selectedCards.size} and $cardCount and ${slotIndex}")
            // Counts down the cards still to draw. With cardCount 3, the first pick shows the
            // draw2cards label.
            findViewById<FontTextView>(ResourceIds.cardDraw).text = getDrawCardsLabel(applicationContext, cardCount - selectedCards.size)
            // Picking stays off until flyCardToSlot finishes and calls updateDrawState.
            cardAdapter.enabled = false
            val cardView = cardViews[slotIndex]
            val effectView = effectViews[slotIndex]
            flyCardToSlot(localX, localY, cardView, effectView)
        }
    }

    /**
     * One eighth of the screen width, set in onCreate. Slot, effect and flying-card sizes all come
     * from it, so a 1080 px screen gives 135.
     */
    var cardWidth : Int = 0
        private set


    /**
     * Runs at the end of each card flight. When the picks reach cardCount, it shows the start
     * button and keeps picking disabled. Otherwise it allows the next pick.
     */
    private fun updateDrawState() {
        if (selectedCards.size == cardCount) {
            showStartButton(selectedCards)
            cardAdapter.enabled = false
        } else {
            cardAdapter.enabled = true
        }
    }
    private fun hideQuitDialog() {
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.GONE
    }

    /**
     * Sets this activity as the ad listener, so onRewarded and the other callbacks below receive
     * the video's events.
     */
    private fun initRewardedAd() {
        MobileAds.initialize(this, getString(R.string.VIDEO_G))
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        rewardedVideoAd.setRewardedVideoAdListener(this)
        loadRewardedAd()
    }

    private fun loadRewardedAd() {
        // Skipped for ad-free users, so showRewardedAd finds nothing loaded for them.
        if (!NetworkUtils.isAdFree(this)) {
            rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), AdRequest.Builder().build())
        }
    }

    private fun setupQuitDialog() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        // For example, a 1080 px screen gives an 810 px wide box that is 462 px tall (4/7 of the
        // width).
        val quitDialogWidth = screenWidth * 3 / 4
        findViewById<FrameLayout>(ResourceIds.frame_quit).layoutParams.width = quitDialogWidth
        findViewById<FrameLayout>(ResourceIds.frame_quit).layoutParams.height = quitDialogWidth * 4 / 7
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.GONE
        findViewById<LinearLayout>(ResourceIds.quit_dlg).setOnClickListener {
            hideQuitDialog()
        }
        // Yes opens the system Wi-Fi settings. A tap on the backdrop or on No only closes the
        // dialog.
        findViewById<TextView>(ResourceIds.quit_yes).setOnClickListener {
            val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
            startActivity(intent)
            hideQuitDialog()
        }
        findViewById<TextView>(ResourceIds.quit_no).setOnClickListener {
            hideQuitDialog()
        }
    }

    override fun onRewardedVideoCompleted() {}

    private fun setupCardList() {
        // The banner stays visible for 1.5 seconds while the new deal plays its layout animation.
        findViewById<ImageView>(ResourceIds.banner).visibility = View.VISIBLE
        cardList.shuffle()
        cardAdapter = CardBackAdapter(this, applicationContext, cardList)
        // Clears the picks from the previous deal, so the slots can be filled again from index 0.
        selectedCards = ArrayList<Card>()
        val cardListView = findViewById<RecyclerView>(ResourceIds.card_list)
        cardListView.adapter = cardAdapter
        cardAdapter.refresh()
        cardListView.scheduleLayoutAnimation()
        // A no-argument Handler posts to the main thread's looper here, so the banner is hidden on
        // the UI thread.
        Handler().postDelayed({
            findViewById<ImageView>(ResourceIds.banner).visibility = View.GONE
        }, 1500)
    }

    fun showRewardedAd() {
        // Does nothing when no ad has loaded yet, so a start tap then has no visible effect.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show()
        }
    }

    override fun onBackPressed() {
        // Back closes an open quit dialog first. Only a second press finishes the screen and calls
        // MainActivity.showInterstitialAd.
        if (findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility == View.VISIBLE) {
            hideQuitDialog()
        } else {
            finish()
            MainActivity.showInterstitialAd()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarot_spread_deck)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)



        // Missing extras default to 0 and false.
        spreadType = intent.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0)
        cardCount = intent.getIntExtra(TarotHelper.EXTRA_CARD_COUNT, 0)
        isRewardMode = intent.getBooleanExtra(TarotHelper.EXTRA_ANSWER_MODE, false)
        setTitle(TarotHelper.getReadingTitle(applicationContext, spreadType))

        // Iterates over cardIds, so the other two arrays must be at least as long. The index i
        // also becomes the Card's first argument.
        for (i in cardIds.indices) {
            val id = cardIds[i]
            val imageRes = cardImageIds[i]
            val nameRes = cardNameIds[i]
            cardList.add(Card(i, id, imageRes, nameRes))
        }

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels
        cardWidth = screenWidth / 8

        cardViews.add(findViewById<ImageView>(ResourceIds.res3))
        cardViews.add(findViewById<ImageView>(ResourceIds.res4))
        cardViews.add(findViewById<ImageView>(ResourceIds.res2))
        cardViews.add(findViewById<ImageView>(ResourceIds.res5))
        cardViews.add(findViewById<ImageView>(ResourceIds.res1))

        for (iv in cardViews) {
            // A height ratio of 1.63 makes a 135 px wide slot 220 px tall.
            sizeCardView(iv, 1.63f)
        }

        effectViews.add(findViewById<ImageView>(ResourceIds.effect3))
        effectViews.add(findViewById<ImageView>(ResourceIds.effect4))
        effectViews.add(findViewById<ImageView>(ResourceIds.effect2))
        effectViews.add(findViewById<ImageView>(ResourceIds.effect5))
        effectViews.add(findViewById<ImageView>(ResourceIds.effect1))

        for (iv in effectViews) {
            // The effect views are square at 5/4 of the card width, for example 168 px for 135.
            iv.layoutParams.width = cardWidth * 5 / 4
            iv.layoutParams.height = cardWidth * 5 / 4
        }

        // A six-column grid with scrolling turned off.
        val gridLayoutManager = MyGridLayoutManager(applicationContext, 6)
        gridLayoutManager.setScrollEnabled(false)
        findViewById<RecyclerView>(ResourceIds.card_list).layoutManager = gridLayoutManager
        // Passes a negative value of 1.2 card widths, for example -162 for 135.
        findViewById<RecyclerView>(ResourceIds.card_list).addItemDecoration(SpacingDecoration(0 - (cardWidth * 1.2f).toInt()))
        val layoutAnim = AnimationUtils.loadLayoutAnimation(applicationContext, R.anim.card_put_down_layout_animation)
        findViewById<RecyclerView>(ResourceIds.card_list).layoutAnimation = layoutAnim

        // Below 200, cardCount is replaced: 104 gives 3 cards and TarotCardResult, 102 gives 1
        // card and Res1c5c, and any other value gives 5. From 200 up, cardCount stays as the
        // intent extra, and only the label differs: 1 card in reward mode, otherwise 3.
        if (spreadType < 200) {
            when (spreadType) {
                104 -> {
                    cardCount = 3
                    nextIntent = Intent(applicationContext, TarotCardResult::class.java)
                }
                102 -> {
                    cardCount = 1
                    nextIntent = Intent(applicationContext, Res1c5c::class.java)
                }
                else -> {
                    cardCount = 5
                    nextIntent = Intent(applicationContext, TarotCardResult::class.java)
                }
            }
            findViewById<FontTextView>(ResourceIds.cardDraw).text = getDrawCardsLabel(applicationContext, cardCount)
        } else if (isRewardMode) {
            findViewById<FontTextView>(ResourceIds.cardDraw).text = getDrawCardsLabel(applicationContext, 1)
            nextIntent = Intent(applicationContext, TarotCardResult::class.java)
        } else {
            nextIntent = Intent(applicationContext, TarotCardResult::class.java)
            findViewById<FontTextView>(ResourceIds.cardDraw).text = getDrawCardsLabel(applicationContext, 3)
        }

        // These spreads open their result without a rewarded video
        if (spreadType in listOf(101, 102, 211, 212, 214, 215, 216, 221, 222, 223, 224, 225, 226)) {
            isVideoUnlocked = true
        }

        initRewardedAd()

        // The play icon shows only when a video still stands between the user and the result.
        findViewById<ImageView>(ResourceIds.video_play).visibility = if (isVideoUnlocked) View.GONE else View.VISIBLE

        // Both receivers are registered before "SHOW_DECK" is sent, so resetReceiver performs the
        // first deal.
        val resetFilter = IntentFilter("SHOW_DECK")
        registerReceiver(resetReceiver, resetFilter)

        val moveFilter = IntentFilter("move")
        registerReceiver(moveReceiver, moveFilter)

        val intentshow = Intent("SHOW_DECK")
        sendBroadcast(intentshow)

        // Reshuffling sends the same broadcast, so it also clears the slots and the picks.
        findViewById<Button>(ResourceIds.btnshuffle).setOnClickListener {
            val intent = Intent("SHOW_DECK")
            sendBroadcast(intent)
        }
        findViewById<ImageView>(ResourceIds.banner).setOnClickListener {
            Log.i("acacac", "adf")
        }

        setupQuitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad and removes both receivers that onCreate registered.
        rewardedVideoAd.destroy(this)
        unregisterReceiver(resetReceiver)
        unregisterReceiver(moveReceiver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow behaves like the back button, including the quit-dialog check.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Forwards the activity lifecycle to the rewarded ad.
        rewardedVideoAd.pause(this)
    }

    override fun onResume() {
        super.onResume()
        rewardedVideoAd.resume(this)
    }

    override fun onRewardedVideoAdLeftApplication() {}

    override fun onRewardedVideoAdClosed() {
        // Loads a new video after each close so that another tap on start can show one.
        loadRewardedAd()
    }

    override fun onRewardedVideoStarted() {}

    override fun onRewardedVideoAdOpened() {}

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {}

    override fun onRewarded(reward: RewardItem) {
        // Starts the result after the reward is earned. nextIntent already holds the extras added
        // by the start tap that showed the video.
        startActivity(nextIntent!!)
    }

    override fun onRewardedVideoAdLoaded() {}

    /**
     * Any count outside 2 to 5, including 0 or a negative remainder, falls back to draw1cards.
     */
    fun getDrawCardsLabel(context: Context, cardCount: Int): String {
        val resId = when (cardCount) {
            2 -> R.string.draw2cards
            3 -> R.string.draw3cards
            4 -> R.string.draw4cards
            5 -> R.string.draw5cards
            else -> R.string.draw1cards
        }
        return context.getString(resId)
    }


    /**
     * The click listener adds the extras on every tap. putExtra replaces a value under the same
     * key, so repeated taps do not pile up.
     */
    private fun showStartButton(selectedCards: ArrayList<Card>) {
        findViewById<FontTextView>(ResourceIds.cardDraw).visibility = View.GONE
        findViewById<LinearLayout>(ResourceIds.btnstart).visibility = View.VISIBLE
        findViewById<LinearLayout>(ResourceIds.btnstart).startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.heartbeat))
        findViewById<LinearLayout>(ResourceIds.btnstart).setOnClickListener {
            nextIntent!!.putExtra(TarotHelper.EXTRA_CARDS, selectedCards)
            nextIntent!!.putExtra(TarotHelper.EXTRA_READING_TYPE, spreadType)
            nextIntent!!.putExtra(TarotHelper.EXTRA_ANSWER_MODE, isRewardMode)
            // Direct launch when the spread needs no video or the user is ad-free. Otherwise it
            // shows a video when online, or the quit dialog when offline.
            if (isVideoUnlocked || NetworkUtils.isAdFree(applicationContext)) {
                startActivity(nextIntent)
            } else {
                if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                    showRewardedAd()
                } else {
                    showQuitDialog()
                }
            }
        }
    }

    private fun showQuitDialog() {
        findViewById<LinearLayout>(ResourceIds.quit_dlg).visibility = View.VISIBLE
    }

    /**
     * Runs in two 500 ms stages. A card back appears at the touch point, lifted by one card width,
     * and grows to double size. It then shrinks back while moving to the slot.
     */
    private fun flyCardToSlot(localX: Float, localY: Float, cardView: ImageView, effectView: ImageView) {
        val revealedCard = ImageView(baseContext)
        val params = LinearLayout.LayoutParams(cardWidth, (cardWidth*1.63f).toInt())
        revealedCard.setLayoutParams(params)
        revealedCard.setImageResource(R.drawable.cardback)

        revealedCard.x = localX
        revealedCard.y = localY - cardWidth
        // The card back is added to frame_layout and removed again at the end of the flight.
        findViewById<FrameLayout>(ResourceIds.frame_layout).addView(revealedCard)

        revealedCard.animate()
                .withLayer()
                .scaleX(2.0f)
                .scaleY(2.0f)
                .setDuration(500)
                .withEndAction {
                    val cardSlotLocation = IntArray(2)
                    // The slot position is read after the first stage and converted to floats for
                    // the x and y targets.
                    cardView.getLocationOnScreen(cardSlotLocation)

                    val targetX = cardSlotLocation[0].toFloat()
                    val targetY = cardSlotLocation[1].toFloat()

                    revealedCard.animate()
                            .withLayer()
                            .scaleX(1f)
                            .scaleY(1f)
                            .x(targetX)
                            .y(targetY - cardWidth / 2)
                            .setDuration(500)
                            .withEndAction {
                                findViewById<FrameLayout>(ResourceIds.frame_layout).removeView(revealedCard)
                                // Removes the temporary card and shows the real slot and its
                                // effect. The effect spins to 270 degrees, doubles in size and
                                // fades out over one second.
                                cardView.visibility = View.VISIBLE
                                effectView.visibility = View.VISIBLE
                                effectView.animate()
                                        .rotation(270f)
                                        .scaleY(2.0f)
                                        .scaleX(2.0f)
                                        .alpha(0f)
                                        .setDuration(1000)
                                        .withEndAction {
                                            effectView.visibility = View.GONE
                                            // Restores rotation, scale and alpha, so the same
                                            // effect view animates from its defaults after the
                                            // next reset.
                                            effectView.rotation = 0f
                                            effectView.scaleX = 1f
                                            effectView.scaleY = 1f
                                            effectView.alpha = 1f
                                        }
                                        .start()

                                // Called when the flight ends, without waiting for the effect, so
                                // the next pick can start while the effect still fades.
                                updateDrawState()
                            }
                            .start()
                }
                .start()
    }

    private fun sizeCardView(view: View?, heightRatio: Float) {
        // Requires a non-null view. The height is the width times heightRatio, truncated to an
        // Int.
        view!!.layoutParams.width = cardWidth
        view.layoutParams.height = (cardWidth * heightRatio).toInt()
    }
}
