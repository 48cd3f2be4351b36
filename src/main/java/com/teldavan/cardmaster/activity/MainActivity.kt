/*
 * Runs the app's main screen: a navigation drawer, a four-tab pager of fragments, a quit dialog
 * drawn inside the layout, and the ad and billing wiring around them. onCreate builds everything
 * in a fixed order: drawer, navigation, Facebook interstitial, rewarded video, pager and tabs,
 * billing processor, VIP banner, quit dialog. Interstitials live in the companion object, so other
 * code can call showInterstitialAd without holding this activity. Every ad request is gated by
 * NetworkUtils.isAdFree, and that flag is written from billing results through updateAdFreeState.
 * The rewarded video follows the activity lifecycle, and the gift button's visibility follows the
 * video's load and open callbacks.
 */
package com.teldavan.cardmaster.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast

import app.fortune.MainPagerAdapter
import app.fortune.ZoomOutPageTransformer
import app.reading.model.LogDatabase

import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.ExitSplashScreen
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.NewVipActivity
import com.teldavan.cardmaster.utils.ThemeUtils
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener, com.google.android.gms.ads.reward.RewardedVideoAdListener, com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler {

    // Companion fields are shared by every instance in the process, so a newly created
    // MainActivity replaces the interstitials stored by an earlier one.
    companion object {
        /**
         * Set to true in onCreate and to false in onDestroy; setActivity lets other code overwrite
         * it between those two points.
         */
        private var activityAlive: Boolean = false
        /**
         * Stays null until initFacebookInterstitial runs from onCreate.
         */
        private var facebookInterstitial: InterstitialAd? = null
        /**
         * Stays null until initGoogleInterstitial runs, which in this class happens only from the
         * Facebook listener's onError.
         */
        private var googleInterstitial: com.google.android.gms.ads.InterstitialAd? = null

        fun setActivity(alive: Boolean) {
            activityAlive = alive
        }

        fun getFacebookAd(): InterstitialAd? {
            return facebookInterstitial
        }

        fun getGoogleInter(): com.google.android.gms.ads.InterstitialAd? {
            return googleInterstitial
        }

        fun isActivityAlive(): Boolean {
            return activityAlive
        }

        // Shows the Google interstitial if it is loaded, otherwise the Facebook one
        fun showInterstitialAd() {
            // Any exception from the checks or from show() is printed and swallowed. When neither
            // ad is loaded, nothing is shown and no load is started.
            try {
                if (getGoogleInter() != null) {
                    val interstitial = getGoogleInter()
                    if (interstitial != null && interstitial.isLoaded) {
                        interstitial.show()
                        return
                    }
                }
                val interstitial = getFacebookAd()
                if (interstitial != null && interstitial.isAdLoaded) {
                    interstitial.show()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    // Written only by onBillingInitialized and read by startRemoveAdsPurchase.
    private var billingInitialized: Boolean = false
    private var billingProcessor: com.anjlab.android.iab.v3.BillingProcessor? = null
    // Assigned in initRewardedVideo during onCreate. onPause, onResume, onDestroy and
    // showRewardedVideo all read it afterwards.
    private lateinit var mRewardedVideoAd: com.google.android.gms.ads.reward.RewardedVideoAd
    // Copies whether the ID_REMOVE_ADS product is purchased into NetworkUtils' ad-free flag. The
    // loaders read that flag, so only later ad requests change; an ad that is already loaded can
    // still be shown.
    private fun updateAdFreeState() {
        try {
            // If the check throws, NetworkUtils.setAdFree is not called and the previously stored
            // value stays as it was.
            if (billingProcessor!!.isPurchased(getString(R.string.ID_REMOVE_ADS))) {
                NetworkUtils.setAdFree(this, true)
            } else {
                NetworkUtils.setAdFree(this, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideQuitDialog() {
        quit_dlg.visibility = View.GONE
    }

    // Dismissing an ad reloads the Facebook interstitial so the next showInterstitialAd call has
    // one ready. A load error falls back to creating and loading the Google interstitial.
    private fun initFacebookInterstitial() {
        try {
            facebookInterstitial = InterstitialAd(this, getString(R.string.INTER_FB))
            facebookInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                }

                override fun onInterstitialDismissed(ad: Ad) {
                    loadFacebookInterstitial()
                }

                // Every error builds a new Google interstitial and replaces the one held in the
                // companion. Repeated errors therefore start repeated Google loads.
                override fun onError(ad: Ad, adError: AdError) {
                    initGoogleInterstitial()
                }

                override fun onAdLoaded(ad: Ad) {
                }

                override fun onAdClicked(ad: Ad) {
                }

                override fun onLoggingImpression(ad: Ad) {
                }
            })
            loadFacebookInterstitial()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The listener reloads the ad when it closes. Its other overrides only call super, so a failed
    // load is not retried here.
    private fun initGoogleInterstitial() {
        try {
            googleInterstitial = com.google.android.gms.ads.InterstitialAd(this)
            googleInterstitial!!.setAdUnitId(getString(R.string.INTER_G))
            googleInterstitial!!.setAdListener(object : com.google.android.gms.ads.AdListener() {
                override fun onAdClosed() {
                    loadGoogleInterstitial()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                }

                override fun onAdLeftApplication() {
                    super.onAdLeftApplication()
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                }
            })
            loadGoogleInterstitial()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // The VIP_G... VIDEO_G string is passed both to MobileAds.initialize and, in
    // loadRewardedVideo, as the ad unit id.
    private fun initRewardedVideo() {
        MobileAds.initialize(this, getString(R.string.VIDEO_G))
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.setRewardedVideoAdListener(this)
        loadRewardedVideo()
    }

    private fun loadRewardedVideo() {
        // This uses the same gate as the interstitial loaders: nothing is requested while
        // NetworkUtils.isAdFree(this) is true.
        if (!NetworkUtils.isAdFree(this)) {
            mRewardedVideoAd.loadAd(getString(R.string.VIDEO_G), AdRequest.Builder().build())
        }
    }

    private fun startRemoveAdsPurchase() {
        // billingInitialized becomes true only in onBillingInitialized(), so a tap that arrives
        // before then gets a toast instead of a purchase flow.
        if (billingInitialized) {
            billingProcessor!!.purchase(this, getString(R.string.ID_REMOVE_ADS))
        } else {
            Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadFacebookInterstitial() {
        try {
            // When ad-free, loadAd is never called, so no new Facebook ad is requested.
            if (NetworkUtils.isAdFree(this)) {
                return
            }
            facebookInterstitial!!.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadGoogleInterstitial() {
        try {
            // Declared without a value and assigned exactly once in whichever consent branch runs.
            val request: AdRequest
            if (NetworkUtils.isAdFree(this)) {
                return
            }
            // A request with the AdMobAdapter extras from NativeAds.getNonPersonalizedExtras() is
            // built only when consent is not PERSONALIZED and isRequestLocationInEeaOrUnknown is
            // true. Every other case gets a plain request.
            if (ConsentInformation.getInstance(this).consentStatus == ConsentStatus.PERSONALIZED) {
                request = AdRequest.Builder().build()
            } else if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown) {
                request = AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras())
                    .build()
            } else {
                request = AdRequest.Builder().build()
            }
            googleInterstitial!!.loadAd(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sizes the dialog from the screen width. For example, 1080 px wide gives 1080*3/4 = 810 px
    // and a height of 810*4/7 = 462 px; integer division drops the remainder.
    private fun setupQuitDialog() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val dialogWidth = metrics.widthPixels * 3 / 4
        frame_quit.layoutParams.width = dialogWidth
        frame_quit.layoutParams.height = dialogWidth * 4 / 7
        lnNativeQuit.layoutParams.width = dialogWidth

        // The dialog starts hidden. A tap on its backdrop or on quit_no hides it again.
        quit_dlg.visibility = View.GONE
        quit_dlg.setOnClickListener { hideQuitDialog() }
        // finish() does not end this listener, so the interstitial is still shown afterwards. It
        // comes from the companion, so it does not depend on this activity staying alive.
        quit_yes.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@MainActivity, ExitSplashScreen::class.java)
            startActivity(intent)
            finish()
            showInterstitialAd()
            hideQuitDialog()
            return@OnClickListener
        })
        quit_no.setOnClickListener { hideQuitDialog() }

        try {
            // The native ad is loaded once into lnNativeQuit at setup, not each time the dialog
            // opens. A failure is only printed.
            NativeAds.loadNativeAd(lnNativeQuit, this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // VIP status is read once here, so the lock icon does not change until the activity is
    // recreated.
    private fun setupNavigation() {
        if (NetworkUtils.isVip(applicationContext)) {
            ll_meaning_lock.visibility = View.INVISIBLE
        } else {
            ll_meaning_lock.visibility = View.VISIBLE
        }
        ll_tarot_meaning_tittle.setOnClickListener(this)
        nav_feedback.setOnClickListener(this)
        nav_policy.setOnClickListener(this)
        nav_remove_ads.setOnClickListener(this)
        nav_share.setOnClickListener(this)
    }

    private fun showQuitDialog() {
        quit_dlg.visibility = View.VISIBLE
    }

    override fun onRewarded(reward: com.google.android.gms.ads.reward.RewardItem) {
    }

    override fun onRewardedVideoAdLoaded() {
        // giftads becomes visible only here and starts the scale animation;
        // onRewardedVideoAdOpened() hides it and clears that animation.
        giftads.visibility = View.VISIBLE
        giftads.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalegift))
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
    }

    override fun onPurchaseHistoryRestored() {
        NetworkUtils.setVip(this, false)
        NetworkUtils.setAdFree(this, false)
    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    // Until this callback runs, a remove-ads tap shows the not-initialized toast.
    override fun onBillingInitialized() {
        billingInitialized = true
    }

    // The billing processor gets the first look at every result, and only results it does not
    // handle reach super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!billingProcessor!!.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Back closes the drawer first, then hides an open quit dialog, and otherwise opens the
    // dialog. Back never finishes the activity directly; only quit_yes does.
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else if (quit_dlg.visibility == View.VISIBLE) {
            hideQuitDialog()
        } else {
            showQuitDialog()
        }
    }

    // The drawer is closed for every click, whichever listener was tapped. A null view gives a
    // null id, which matches no branch.
    override fun onClick(view: View?) {
        drawer_layout.closeDrawer(GravityCompat.START)
        val id = view?.id
        when (id) {
            // Non-VIP users are sent to NewVipActivity instead of the card meanings. This matches
            // the lock icon set in setupNavigation.
            R.id.ll_tarot_meaning_tittle -> if (NetworkUtils.isVip(applicationContext)) {
                startActivity(Intent(this, MeaningOfAllCard::class.java))
            } else {
                startActivity(Intent(this, NewVipActivity::class.java))
            }
            R.id.nav_feedback -> {
                showInterstitialAd()
                ThemeUtils.showRateDialog(this)
            }
            R.id.nav_share -> ThemeUtils.shareApp(this)
            R.id.nav_policy -> {
                showInterstitialAd()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.LINK_POLICY))))
            }
            R.id.nav_remove_ads -> startRemoveAdsPurchase()
        }
    }

    // The rewarded video must be created here before onResume, onPause or onDestroy touch
    // mRewardedVideoAd.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        ThemeUtils.setStatusBarColor(this, com.teldavan.cardmaster.R.color.colorPrimary)
        activityAlive = true
        val toggle = ActionBarDrawerToggle(
                this,
                drawer_layout,
                toolbar,
                com.teldavan.cardmaster.R.string.navigation_drawer_open,
                com.teldavan.cardmaster.R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        setupNavigation()
        // Both icon lists are indexed by tab position 0 to 3, "off" for unselected tabs and "on"
        // for the selected one.
        val iconList: ArrayList<Int> = ArrayList()
        iconList.add(R.drawable.frag_horoscope_off)
        iconList.add(R.drawable.frag_tarot_reading_off)
        iconList.add(R.drawable.frag_tarot_spread_off)
        iconList.add(R.drawable.frag_my_log_off)

        val iconListOn: ArrayList<Int> = ArrayList()
        iconListOn.add(R.drawable.frag_horoscope_on)
        iconListOn.add(R.drawable.frag_tarot_reading_on)
        iconListOn.add(R.drawable.frag_tarot_spread_on)
        iconListOn.add(R.drawable.frag_my_log_on)

        initFacebookInterstitial()
        initRewardedVideo()

        val pagerTransformer = ZoomOutPageTransformer()
        viewPager.setPageTransformer(true, pagerTransformer)
        viewPager.adapter = MainPagerAdapter(supportFragmentManager)
        // A limit of 3 beside the current page keeps all four pages in memory.
        viewPager.offscreenPageLimit = 3
        tabLayout.setupWithViewPager(viewPager)
        // This assumes MainPagerAdapter yields exactly four tabs, in the same order as iconList
        // and iconListOn. Fewer tabs make getTabAt(i)!! throw.
        for (i in 0 until 4) {
            tabLayout.getTabAt(i)!!.setIcon(iconList[i])
        }
        // Tab 0 starts selected, so it gets its "on" icon and supplies the title here. The
        // listener is added after this, so it does not fire for the initial selection.
        tabLayout.getTabAt(0)!!.setIcon(iconListOn[0])
        title = tabLayout.getTabAt(0)!!.text
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
               // tab.position is used as the index into both icon lists, so the lists must match
               // tab positions.
               tabLayout.getTabAt(tab.position)!!.setIcon(iconList[tab.position])
            }

            // Selecting a tab swaps in its "on" icon, moves the pager to that page and copies the
            // tab's text into the activity title.
            override fun onTabSelected(tab: TabLayout.Tab) {
                val tabPos = tab.position
                Log.i("dddd",tabPos.toString())
                tabLayout.getTabAt(tabPos)!!.setIcon(iconListOn[tabPos])
                viewPager.currentItem = tab.position
                title = tab.text
            }
        })

        // The instance is built and then discarded; only what its constructor does is kept.
        LogDatabase(applicationContext)
        // The gift button stays hidden until onRewardedVideoAdLoaded makes it visible.
        this.giftads.visibility = View.GONE
        giftads.setOnClickListener { showRewardedVideo() }

        try {
            // If creation or initialize() throws, the error is only printed, and billingProcessor
            // may stay null while billingInitialized stays false.
            billingProcessor = com.anjlab.android.iab.v3.BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this)
            billingProcessor!!.initialize()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }

        // VIP users see banner_icon, and everyone else sees free_trial. This is checked once per
        // creation.
        if (NetworkUtils.isVip(applicationContext)) {
            free_trial.visibility = View.GONE
            banner_icon.visibility = View.VISIBLE
        } else {
            free_trial.visibility = View.VISIBLE
            banner_icon.visibility = View.GONE
            free_trial.setOnClickListener {
                drawer_layout.closeDrawer(GravityCompat.START)
                val intent = Intent(this@MainActivity, NewVipActivity::class.java)
                // The boolean extra "a" is set only on this path into NewVipActivity and not on
                // the drawer path.
                intent.putExtra("a",true)
                startActivity(intent)
            }
        }
        setupQuitDialog()
    }

    // Destroys the rewarded video, clears activityAlive and releases the billing processor when
    // one was created. Only the release and flag steps are inside the try.
    override fun onDestroy() {
        super.onDestroy()
        mRewardedVideoAd.destroy(this)
        try {
            activityAlive = false
            if (billingProcessor != null) {
                this.billingProcessor!!.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // This pairs with the resume call in onResume.
        mRewardedVideoAd.pause(this)
    }

    override fun onRewardedVideoCompleted() {
    }

    override fun onResume() {
        super.onResume()
        mRewardedVideoAd.resume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    // Reloading after close lets onRewardedVideoAdLoaded show the gift button again once the next
    // video is ready.
    override fun onRewardedVideoAdClosed() {
        loadRewardedVideo()
    }

    override fun onRewardedVideoStarted() {

    }

    override fun onRewardedVideoAdOpened() {
        giftads.visibility = View.GONE
        giftads.clearAnimation()
    }

    fun handleIntent(intent: Intent?) {

    }
    // The intent of a locked spread, kept while the VIP offer is shown
    private var savedIntent: Intent? = null
    fun saveIntent(intent: Intent) {
        savedIntent = intent
    }
    // Does nothing when no video is loaded. The gift button is only visible after a load, so taps
    // from it normally find one ready.
    fun showRewardedVideo() {
        if (mRewardedVideoAd.isLoaded) {
            mRewardedVideoAd.show()
        }
    }
    // true sends the user to the VIP screen, and false plays the rewarded video when one is
    // loaded.
    fun handleRewardRequest(previouslyRewarded: Boolean) {
        if (previouslyRewarded) {
            startActivity(Intent(this, NewVipActivity::class.java))
        } else {
            showRewardedVideo()
        }
    }
    // The thank-you toast appears for any product id, and the ad-free flag is then recomputed from
    // the stored purchase state.
    override fun onProductPurchased(productId: String, details: app.purchase.Purchase?) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show()
        updateAdFreeState()
    }

    // The same cancel toast is shown whatever the error code, including errors that are not
    // cancellations.
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show()
    }
}
