/*
 * Shows the daily tarot draw for a card passed in by intent, with its image, its name and five
 * horoscope passages. onCreate reads the card list and reading type from the intent and builds
 * five lookup tags from the first card. It fetches their texts from an assets JSON file, fills
 * five text views, reveals the card and then loads a native ad. Back or Up finishes the screen,
 * calls MainActivity.showInterstitialAd and broadcasts the reading type in ADD_LOG.
 */
package com.teldavan.cardmaster.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.reading.ResourceIds
import app.reading.model.Card
import app.reading.model.TarotHelper

import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.ThemeUtils
import com.teldavan.cardmaster.view.FontTextView
import com.codesgood.views.JustifiedTextView

class Res1c5c : AppCompatActivity() {
    /**
     * Only element 0 is read, so the EXTRA_CARDS list must hold at least one card.
     */
    private var cardDataList = ArrayList<Card>()
    /**
     * Defaults to 0 when the intent has no EXTRA_READING_TYPE, and is sent back in the ADD_LOG
     * broadcast.
     */
    private var readingType=0
    /**
     * Makes the result layout visible and fills the image and name from the card's resource ids.
     */
    private fun showCardResult(card: Card, resultIV: ImageView, resultCardName: TextView, llRes: LinearLayout) {
        llRes.visibility = View.VISIBLE
        resultIV.setImageResource(card.imageRes)
        resultCardName.text=getString(card.nameRes)
        resultCardName.visibility=View.VISIBLE
    }
    override fun onBackPressed() {
        // The activity finishes first, then the interstitial is shown, then the reading type is
        // sent back in ADD_LOG.
        finish()
        MainActivity.showInterstitialAd()
        val intent=Intent("ADD_LOG")
        intent.putExtra(TarotHelper.EXTRA_READING_TYPE,readingType)
        sendBroadcast(intent)
    }
    @SuppressLint("InflateParams", "UseCompatLoadingForDrawables", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_res1c5c)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        ThemeUtils.setStatusBarColor(this,R.color.colorPrimary)
        title = getString(R.string.daily_tarot_draw)
        // The non-null cast throws if the extra is absent or is not an ArrayList.
        cardDataList = intent?.getSerializableExtra(TarotHelper.EXTRA_CARDS) as ArrayList<Card>
        readingType=intent.getIntExtra(TarotHelper.EXTRA_READING_TYPE,0)
        val typetv=findViewById<FontTextView>(ResourceIds.act_typetv)
        typetv.text = getString( R.string.daily_tarot_draw)
        Log.i("TaroResult", cardDataList.size.toString() + "")
        var layoutRes = findViewById<LinearLayout>(ResourceIds.ll_res)
        layoutRes.visibility = View.GONE
        findViewById<FontTextView>(ResourceIds.card_name).visibility = View.GONE
        findViewById<ImageView>(ResourceIds.card).visibility = View.VISIBLE
        layoutRes = findViewById<LinearLayout>(ResourceIds.ll_res)
        layoutRes.visibility = View.GONE
        val data = TarotHelper.loadJsonFromAssets(applicationContext, "en/DailyTarotHoroscope.json")
        val parts=TarotHelper.getSentenceParts()
        // Five slots match the five text views. parts may have at most five entries, and any slot
        // it leaves unfilled keeps its empty string.
        val tagArray = Array(5) { "" }
        for (i in parts.indices) {
            // Each tag joins the first card's id, part i and the value of a separate
            // pickRandomNumber call, so each tag can carry a different number.
            tagArray[i] = cardDataList[0].cardId+parts[i] + cardDataList[0].pickRandomNumber()
            Log.i("aaaaaa", tagArray[i])
        }
        // The results are read at indices 0 to 4, so parseTexts must return at least five entries.
        val horoscopeTexts = TarotHelper.parseTexts(data, tagArray)
        findViewById<JustifiedTextView>(ResourceIds.dres1).text=horoscopeTexts[0]
        findViewById<JustifiedTextView>(ResourceIds.dres2).text=horoscopeTexts[1]
        findViewById<JustifiedTextView>(ResourceIds.dres3).text=horoscopeTexts[2]
        findViewById<JustifiedTextView>(ResourceIds.dres4).text=horoscopeTexts[3]
        findViewById<JustifiedTextView>(ResourceIds.dres5).text=horoscopeTexts[4]
        showCardResult(
            cardDataList[0],
            findViewById(ResourceIds.card),
            findViewById(ResourceIds.card_name),
            findViewById(ResourceIds.ll_res)
        )
        // A failure while loading the native ad is printed and does not stop the screen from
        // showing.
        try {
            NativeAds.loadNativeAd(findViewById<LinearLayout>(ResourceIds.lnNative), this, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up goes through onBackPressed, so it also finishes the screen, shows the
            // interstitial and sends ADD_LOG.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
