/*
 * Lets the user choose between a one-card answer spread and a three-card timeline spread for the
 * reading type in the launching intent, then starts TarotSpreadDeck with the reading type, card
 * count and answer mode. onCreate sets everything up. It sizes the two choice images from the
 * screen width, starts loading an interstitial and a native ad, and attaches click listeners.
 * Those listeners update cardCount and isAnswerMode, which the start button reads when it is
 * tapped. Views are looked up through findCachedView.
 */
package com.teldavan.cardmaster.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.ThemeUtils
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class ChooseType : AppCompatActivity() {
    /**
     * Set from EXTRA_READING_TYPE in onCreate; it stays 0 when the extra is absent.
     */
    var readingType = 0
    /**
     * Pixel width shared by both choice images. It is set in onCreate before resizeView uses it,
     * so resizing any earlier would give the images zero width.
     */
    private var imageWidth: Int = 0
    lateinit var targetIntent: Intent
    private var interstitialAd: InterstitialAd? = null

    /**
     * true with cardCount 1 means the answer spread, and false with cardCount 3 means the
     * timeline. The defaults match the ll_ans image, which is animated at startup.
     */
    var isAnswerMode = true

    /**
     * Creates the interstitial and requests its first ad. The listener requests a new ad each time
     * one is closed, so another is loading for the next show.
     */
    private fun loadInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.setAdUnitId(getString(R.string.INTER_G))
            interstitialAd!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    loadAdRequest()

                }
            })
            loadAdRequest()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Returns without loading when NetworkUtils.isAdFree says so. Any exception is logged and
     * swallowed, so a failed load never reaches the caller.
     */
    private fun loadAdRequest() {
        try {
            if (NetworkUtils.isAdFree(this)) {
                return
            }
            val consentInformation = ConsentInformation
                .getInstance(this)
            val state = consentInformation.consentStatus.toString()
            val personalize = ConsentStatus.PERSONALIZED.toString()
            val inEeaOrUnknown = ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown
            Log.d("xxxx", "$state - $personalize - $inEeaOrUnknown")

            // Non-personalized extras are attached only when consent is not PERSONALIZED and the
            // location is in the EEA or unknown. In every other case a plain request is built.
            var adRequest: AdRequest? = null
            if (consentInformation.consentStatus.toString() != ConsentStatus.PERSONALIZED.toString() && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown) {
                val builder = AdRequest.Builder()
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras())

                adRequest = builder.build()
            } else {
                adRequest = AdRequest.Builder()
                    .build()
            }
            interstitialAd!!.loadAd(adRequest)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("xxxxx", "load inter fail")
        }

    }

    /**
     * Finishes this screen first, then asks MainActivity to show its interstitial.
     */
    override fun onBackPressed() {
        this.finish()
        MainActivity.showInterstitialAd()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_type)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        readingType = intent.getIntExtra(TarotHelper.EXTRA_READING_TYPE, 0)
        title = TarotHelper.getReadingTitle(applicationContext, readingType)

        loadInterstitialAd()

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        val width = displaymetrics.widthPixels

        // Example: a 1080-pixel-wide screen gives 1080 / 2.5 = 432 pixels, and with ratio 1.65
        // resizeView makes each image 712 pixels tall.
        imageWidth = (width / 2.5f).toInt()

        resizeView(findCachedView(ResourceIds.ll_ans) as ImageView, 1.65f)
        resizeView(findCachedView(ResourceIds.ll_timeline) as ImageView, 1.65f)

        // Ad setup failures are caught so the screen still opens.
        try {
            NativeAds.loadNativeAd((findCachedView(ResourceIds.lnNative) as LinearLayout), this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        targetIntent = Intent(applicationContext, TarotSpreadDeck::class.java)

        // One Animation instance is shared. Each click starts it on the tapped image and clears it
        // from the other, so only the current choice pulses.
        val animation = AnimationUtils.loadAnimation(this, R.anim.heartbeat)

        (findCachedView(ResourceIds.ll_ans) as ImageView).startAnimation(animation)
        (findCachedView(ResourceIds.ll_ans) as ImageView).setOnClickListener(View.OnClickListener {
            setCardCount(1)
            isAnswerMode = true
            (findCachedView(ResourceIds.ll_ans) as ImageView).startAnimation(animation)
            (findCachedView(ResourceIds.ll_timeline) as ImageView).clearAnimation()

        })
        (findCachedView(ResourceIds.ll_timeline) as ImageView).setOnClickListener(View.OnClickListener {
            setCardCount(3)
            isAnswerMode = false
            (findCachedView(ResourceIds.ll_timeline) as ImageView).startAnimation(animation)
            (findCachedView(ResourceIds.ll_ans) as ImageView).clearAnimation()

        })
        // These reading types only offer the single-answer spread
        when (readingType) {
            225,
            233,
            241,
            242,
            243 ->
                (findCachedView(ResourceIds.ll_timeline) as ImageView).visibility = View.GONE
        }

        (findCachedView(ResourceIds.btnstart) as Button).setOnClickListener(object : View.OnClickListener {
            // Extras are read at click time, so the intent carries the spread tapped last, or the
            // defaults if none was tapped. targetIntent is reused, so each start overwrites the
            // same extras.
            override fun onClick(v: View) {
                targetIntent.putExtra(TarotHelper.EXTRA_READING_TYPE, readingType)
                targetIntent.putExtra(TarotHelper.EXTRA_CARD_COUNT, cardCount)
                targetIntent.putExtra(TarotHelper.EXTRA_ANSWER_MODE, isAnswerMode)
                startActivity(targetIntent)
            }
        })


    }

    /**
     * Changed only through setCardCount, which the image listeners call with 1 or 3.
     */
    private var cardCount = 1
    fun setCardCount(count: Int) {
        cardCount = count
    }

    /**
     * Stops the animations on both images as the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        (findCachedView(ResourceIds.ll_ans) as ImageView).clearAnimation()
        (findCachedView(ResourceIds.ll_timeline) as ImageView).clearAnimation()

    }

    /**
     * The toolbar up arrow takes the same path as the back key; all other items fall through to
     * the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Width becomes imageWidth and height becomes imageWidth times ratio, truncated to an int. The
     * existing layoutParams are changed in place.
     */
    private fun resizeView(imgView: View?, ratio: Float) {
        imgView!!.layoutParams.width = (imageWidth )
        imgView.layoutParams.height = (imageWidth * ratio).toInt()

    }
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks up each view id once and keeps the result in viewCache, creating the map on first use.
     * A null lookup is stored, but because the check is on the value, it is looked up again on the
     * next call.
     */
    fun findCachedView(resId: Int): View? {
        if (null == viewCache) {
            viewCache = HashMap<Int, View>()
        }
        var result: View? = viewCache!![resId]
        if (null == result) {
            result = findViewById(resId)
            viewCache!![resId] = result
        }
        return result
    }
}
