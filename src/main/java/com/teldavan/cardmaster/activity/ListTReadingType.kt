/*
 * Lists the reading types for the group number passed in EXTRA_GROUP, titles the screen after that
 * group, and opens ChooseType with the chosen reading type. onCreate picks one of four fixed
 * groups and calls addTypeItem once per entry. Each call inflates a row, labels it and appends it
 * to the content container, so rows appear in call order. An unknown group finishes the activity.
 * A native ad is loaded below the list, and views are found through findCachedView.
 */
package com.teldavan.cardmaster.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.utils.NativeAds
import com.teldavan.cardmaster.utils.ThemeUtils
import com.teldavan.cardmaster.view.FontTextView

class ListTReadingType : AppCompatActivity() {

    /**
     * The row is inflated with no parent, so it gets its layout params when the container adds it.
     * Each row's listener captures its own readingType, which becomes EXTRA_READING_TYPE for
     * ChooseType.
     */
    private fun addTypeItem(readingName: String, readingType: Int) {
        val rowView = layoutInflater.inflate(R.layout.tarot_reading_type_item, null)
        val tvname = rowView.findViewById<FontTextView>(ResourceIds.tvname)
        tvname.text = readingName
        rowView.findViewById<LinearLayout>(ResourceIds.llitem).setOnClickListener {
            val intent = Intent(this, ChooseType::class.java)
            intent.putExtra(TarotHelper.EXTRA_READING_TYPE, readingType)
            startActivity(intent)
        }
        (findCachedView(ResourceIds.llcontent_type) as LinearLayout).addView(rowView)
    }

    /**
     * Closes this screen, then asks MainActivity to show its interstitial.
     */
    override fun onBackPressed() {
        this.finish()
        MainActivity.showInterstitialAd()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_treading_type)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        ThemeUtils.setStatusBarColor(this, R.color.colorPrimary)

        // Defaults to 0 when the extra is missing, which falls into the else branch.
        val group = intent.getIntExtra(TarotHelper.EXTRA_GROUP, 0)
        // Each entry's code is the group number times ten plus its position. For example, the
        // fourth item of group 22 is 224. ChooseType hides the timeline spread for some of these
        // codes.
        when (group) {
            21 -> {
                title = getString(R.string.life)
                addTypeItem(getString(R.string.life), 211)
                addTypeItem(getString(R.string.money), 212)
                addTypeItem(getString(R.string.health), 213)
                addTypeItem(getString(R.string.focus), 214)
                addTypeItem(getString(R.string.success), 215)
                addTypeItem(getString(R.string.luck), 216)
            }
            22 -> {
                title = getString(R.string.relationship)
                addTypeItem(getString(R.string.loveNrel), 221)
                addTypeItem(getString(R.string.familyNfriends), 222)
                addTypeItem(getString(R.string.workNcareer), 223)
                addTypeItem( getString(R.string.marriage), 224)
                addTypeItem(getString(R.string.oppNobstacles), 225)
                addTypeItem(getString(R.string.travel), 226)

            }
            23 -> {
                title = getString(R.string.spiritual)
                addTypeItem(getString(R.string.emoNmental), 231)
                addTypeItem(getString(R.string.pastlife), 232)
                addTypeItem(getString(R.string.changeNtrans), 233)
                addTypeItem(getString(R.string.destNlyfPurpose), 234)
                addTypeItem(getString(R.string.dreamsNami), 235)

            }
            24 -> {
                title = getString(R.string.getans)
                addTypeItem(getString(R.string.immQmind), 241)
                addTypeItem(getString(R.string.wishfulfilled), 242)
                addTypeItem(getString(R.string.yesorno), 243)

            }
            else -> finish()
        }

        // Ad failures are caught so the list still shows.
        try {
            NativeAds.loadNativeAd(findCachedView(ResourceIds.lnNative) as LinearLayout, this, true)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The up arrow goes through onBackPressed, so it also triggers the interstitial.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Same per-id lookup cache as in ChooseType: the map is created on first use, and a null
     * result is looked up again on the next call.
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
