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
import com.google.android.gms.ads.h
import com.google.android.gms.ads.i
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity(), View.OnClickListener, com.google.android.gms.ads.p.d, b.a.a.a.a.c.c {

    companion object {
        private var activityAlive: Boolean = false
        /**
         * These are companion fields, so every MainActivity instance shares them, and each init
         * call replaces the previous ad object. showInterstitialAd can still use them after the
         * activity that created them has finished.
         */
        private var facebookInterstitial: InterstitialAd? = null
        private var googleInterstitial: h? = null

        fun setActivity(alive: Boolean) {
            activityAlive = alive
        }

        fun getFacebookAd(): InterstitialAd? {
            return facebookInterstitial
        }

        fun getGoogleInter(): h? {
            return googleInterstitial
        }

        fun isActivityAlive(): Boolean {
            return activityAlive
        }

        // Shows the Google interstitial if it is loaded, otherwise the Facebook one
        fun showInterstitialAd() {
            // Any exception from either ad SDK is printed and swallowed, so calling this never
            // throws. If neither ad is loaded, nothing is shown.
            try {
                if (getGoogleInter() != null) {
                    val interstitial = getGoogleInter()
                    if (interstitial != null && interstitial.b()) {
                        interstitial.c()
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

    private var billingInitialized: Boolean = false
    private var billingProcessor: b.a.a.a.a.c? = null
    private lateinit var mRewardedVideoAd: com.google.android.gms.ads.p.c
    private fun updateAdFreeState() {
        try {
            // If the check throws, NetworkUtils.a is not called and the previously stored value
            // stays as it was.
            if (billingProcessor!!.d(getString(R.string.ID_REMOVE_ADS))) {
                NetworkUtils.a(this, true)
            } else {
                NetworkUtils.a(this, false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun hideQuitDialog() {
        quit_dlg.visibility = View.GONE
    }

    private fun initFacebookInterstitial() {
        try {
            facebookInterstitial = InterstitialAd(this, getString(R.string.INTER_FB))
            facebookInterstitial!!.setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad) {
                }

                // Reloads right after dismissal so the next showInterstitialAd call finds a ready
                // Facebook ad.
                override fun onInterstitialDismissed(ad: Ad) {
                    loadFacebookInterstitial()
                }

                // Any Facebook load or show error creates a fresh Google interstitial and replaces
                // whatever googleInterstitial held before.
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

    private fun initGoogleInterstitial() {
        try {
            googleInterstitial = h(this)
            googleInterstitial!!.a(getString(R.string.INTER_G))
            googleInterstitial!!.a(object : com.google.android.gms.ads.b() {
                override fun a() {
                    loadGoogleInterstitial()
                }

                override fun a(errorCode: Int) {
                    super.a(errorCode)
                }

                override fun d() {
                    super.d()
                }

                override fun e() {
                    super.e()
                }
            })
            loadGoogleInterstitial()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initRewardedVideo() {
        i.a(this, getString(R.string.VIDEO_G))
        mRewardedVideoAd = i.a(this)
        // The cast picks the listener overload rather than the Context one
        mRewardedVideoAd.a(this as com.google.android.gms.ads.p.d)
        loadRewardedVideo()
    }

    private fun loadRewardedVideo() {
        // This uses the same gate as the interstitial loaders: nothing is requested while
        // NetworkUtils.b(this) is true.
        if (!NetworkUtils.b(this)) {
            mRewardedVideoAd.a(getString(R.string.VIDEO_G), AdRequest.a().a())
        }
    }

    private fun startRemoveAdsPurchase() {
        // billingInitialized becomes true only in m(), so a tap that arrives before then gets a
        // toast instead of a purchase flow.
        if (billingInitialized) {
            billingProcessor!!.a(this, getString(R.string.ID_REMOVE_ADS))
        } else {
            Toast.makeText(this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadFacebookInterstitial() {
        try {
            if (NetworkUtils.b(this)) {
                return
            }
            facebookInterstitial!!.loadAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadGoogleInterstitial() {
        try {
            val request: AdRequest
            if (NetworkUtils.b(this)) {
                return
            }
            // A request with the AdMobAdapter extras from NativeAds.a() is built only when consent
            // is not PERSONALIZED and ConsentInformation.a(this).d() is true. Every other case
            // gets a plain request.
            if (ConsentInformation.a(this).a() == ConsentStatus.PERSONALIZED) {
                request = AdRequest.a().a()
            } else if (ConsentInformation.a(this).d()) {
                request = AdRequest.a()
                    .a(AdMobAdapter::class.java, NativeAds.a())
                    .a()
            } else {
                request = AdRequest.a().a()
            }
            googleInterstitial!!.a(request)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupQuitDialog() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        // Integer arithmetic, for example a 1080 px wide screen gives a dialog 810 px wide and 810
        // * 4 / 7 = 462 px tall.
        val dialogWidth = metrics.widthPixels * 3 / 4
        frame_quit.layoutParams.width = dialogWidth
        frame_quit.layoutParams.height = dialogWidth * 4 / 7
        lnNativeQuit.layoutParams.width = dialogWidth

        quit_dlg.visibility = View.GONE
        quit_dlg.setOnClickListener { hideQuitDialog() }
        quit_yes.setOnClickListener(View.OnClickListener {
            // The next screen is started and this activity finished before the interstitial is
            // shown. This works because showInterstitialAd reads only the companion fields, not
            // this instance.
            val intent = Intent(this@MainActivity, ExitSplashScreen::class.java)
            startActivity(intent)
            finish()
            showInterstitialAd()
            hideQuitDialog()
            return@OnClickListener
        })
        quit_no.setOnClickListener { hideQuitDialog() }

        try {
            NativeAds.a(lnNativeQuit, this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun setupNavigation() {
        if (NetworkUtils.c(applicationContext)) {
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

    override fun a(reward: com.google.android.gms.ads.p.b) {
    }

    override fun A() {
        // giftads becomes visible only here and starts the scale animation; x() hides it and
        // clears that animation.
        giftads.visibility = View.VISIBLE
        giftads.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalegift))
    }

    override fun b(errorCode: Int) {
    }

    override fun j() {
        NetworkUtils.b(this, false)
        NetworkUtils.a(this, false)
    }

    override fun l() {
    }

    override fun m() {
        billingInitialized = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!billingProcessor!!.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // The drawer is closed first, then the quit dialog is toggled. super is never called, so
        // Back alone never finishes the activity.
        if (drawer_layout.e(GravityCompat.START)) {
            drawer_layout.a(GravityCompat.START)
        } else if (quit_dlg.visibility == View.VISIBLE) {
            hideQuitDialog()
        } else {
            showQuitDialog()
        }
    }

    override fun onClick(view: View?) {
        // Every handled click closes the drawer before acting, including the share and purchase
        // items.
        drawer_layout.a(GravityCompat.START)
        val id = view?.id
        when (id) {
            R.id.ll_tarot_meaning_tittle -> if (NetworkUtils.c(applicationContext)) {
                startActivity(Intent(this, MeaningOfAllCard::class.java))
            } else {
                startActivity(Intent(this, NewVipActivity::class.java))
            }
            R.id.nav_feedback -> {
                showInterstitialAd()
                ThemeUtils.b(this)
            }
            R.id.nav_share -> ThemeUtils.d(this)
            R.id.nav_policy -> {
                showInterstitialAd()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.LINK_POLICY))))
            }
            R.id.nav_remove_ads -> startRemoveAdsPurchase()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        ThemeUtils.a(this, com.teldavan.cardmaster.R.color.colorPrimary)
        activityAlive = true
        val toggle = ActionBarDrawerToggle(
                this,
                drawer_layout,
                toolbar,
                com.teldavan.cardmaster.R.string.navigation_drawer_open,
                com.teldavan.cardmaster.R.string.navigation_drawer_close
        )
        drawer_layout.a(toggle)
        toggle.syncState()
        setupNavigation()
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
        tabLayout.setupWithViewPager(viewPager)
        // This assumes MainPagerAdapter yields exactly four tabs, in the same order as iconList
        // and iconListOn. Fewer tabs make d(i)!! throw.
        for (i in 0 until 4) {
            tabLayout.d(i)!!.b(iconList[i])
        }
        // The listener is attached after this, so tab 0's selected icon and the title are set by
        // hand here.
        tabLayout.d(0)!!.b(iconListOn[0])
        title = tabLayout.d(0)!!.d()
        tabLayout.a(object : TabLayout.d {
            override fun a(tab: TabLayout.g) {}

            override fun b(tab: TabLayout.g) {
               // tab.c() is used as the index into both icon lists, so the lists must match tab
               // positions.
               tabLayout.d(tab.c())!!.b(iconList[tab.c()])
            }

            override fun c(tab: TabLayout.g) {
                val tabPos = tab.c()
                Log.i("dddd",tabPos.toString())
                tabLayout.d(tabPos)!!.b(iconListOn[tabPos])
                viewPager.currentItem = tab.c()
                title = tab.d()
            }
        })

        // This local shadows the activity's applicationContext property for the rest of onCreate.
        var applicationContext = getApplicationContext()
        LogDatabase(applicationContext)
        this.giftads.visibility = View.GONE
        giftads.setOnClickListener { showRewardedVideo() }

        try {
            // If creation or c() throws, the error is only printed, and billingProcessor may stay
            // null while billingInitialized stays false.
            billingProcessor = b.a.a.a.a.c.a(this, getString(R.string.BASE64), this)
            billingProcessor!!.c()
        } catch (e2: Exception) {
            e2.printStackTrace()
        }

        if (NetworkUtils.c(applicationContext)) {
            free_trial.visibility = View.GONE
            banner_icon.visibility = View.VISIBLE
        } else {
            free_trial.visibility = View.VISIBLE
            banner_icon.visibility = View.GONE
            free_trial.setOnClickListener {
                drawer_layout.a(GravityCompat.START)
                val intent = Intent(this@MainActivity, NewVipActivity::class.java)
                intent.putExtra("a",true)
                startActivity(intent)
            }
        }
        setupQuitDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mRewardedVideoAd is lateinit and assigned in initRewardedVideo, which onCreate calls
        // before this can run.
        mRewardedVideoAd.b(this)
        try {
            // Only the flag is cleared here; the companion ad references are kept.
            activityAlive = false
            if (billingProcessor != null) {
                this.billingProcessor!!.f()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        // This pairs with the Context overload call in onResume.
        mRewardedVideoAd.c(this)
    }

    override fun onRewardedVideoCompleted() {
    }

    override fun onResume() {
        super.onResume()
        // The cast picks the Context overload rather than the listener one
        mRewardedVideoAd.a(this as Context)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun u() {
        loadRewardedVideo()
    }

    override fun w() {

    }

    override fun x() {
        giftads.visibility = View.GONE
        giftads.clearAnimation()
    }

    fun handleIntent(intent: Intent?) {

    }
    fun showRewardedVideo() {
        // If the video is not loaded yet, the tap does nothing.
        if (mRewardedVideoAd.isLoaded) {
            mRewardedVideoAd.show()
        }
    }
    fun handleRewardRequest(previouslyRewarded: Boolean) {
        // A true flag opens NewVipActivity instead of playing another video.
        if (previouslyRewarded) {
            startActivity(Intent(this, NewVipActivity::class.java))
        } else {
            showRewardedVideo()
        }
    }
    override fun a(productId: String, details: b.a.a.a.a.h?) {
        Toast.makeText(this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show()
        // The remove-ads state is re-read from billingProcessor after every purchase callback, not
        // set directly.
        updateAdFreeState()
    }

    override fun a(errorCode: Int, error: Throwable?) {
        Toast.makeText(this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show()
    }
}
