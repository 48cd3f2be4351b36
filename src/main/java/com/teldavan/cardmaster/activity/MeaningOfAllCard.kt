/*
 * Shows a searchable list of tarot card meanings, split into sets chosen by five filter icons.
 * highlightFilter animates the icons and sends a "getList" broadcast carrying the chosen position.
 * filterReceiver is registered in onCreate and unregistered in onDestroy. On each broadcast it
 * picks the matching id, image and name lists from TarotHelper, pairs each card with its meaning
 * text parsed from an assets JSON file, and installs a fresh CardListAdapter. The three list
 * fields and searchWatcher are shared state that the receiver overwrites on each broadcast, while
 * Back or Up finishes the screen and calls MainActivity.showInterstitialAd.
 */
package com.teldavan.cardmaster.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import app.adapter.CardListAdapter
import app.reading.ResourceIds
import app.reading.model.Card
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

class MeaningOfAllCard : AppCompatActivity() {
    private var interstitialAd: InterstitialAd? = null
    // Rebuilds the card list for the filter position sent with the "getList" broadcast
    private val filterReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Positions 0 to 4 map to filter sets 0 to 4, and a missing extra defaults to 0. Any
            // other value takes the filter-5 lists, though the five icons only ever send 0 to 4.
            // The intent!! throws if the intent is null.
            when (intent!!.getIntExtra(TarotHelper.EXTRA_POSITION, 0)) {
                0 -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter0Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter0ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter0NameIds()
                }
                1 -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter1Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter1ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter1NameIds()
                }
                2 -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter2Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter2ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter2NameIds()
                }
                3 -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter3Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter3ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter3NameIds()
                }
                4 -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter4Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter4ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter4NameIds()
                }
                else -> {
                    cardIdList = app.reading.model.TarotHelper.getFilter5Ids()
                    cardImageIds = app.reading.model.TarotHelper.getFilter5ImageIds()
                    cardNameIds = app.reading.model.TarotHelper.getFilter5NameIds()
                }
            }
            Log.i("aaaaaaaa","${cardIdList.size} ${cardNameIds.size} ${cardImageIds.size}")
            jsonData = app.reading.model.TarotHelper.loadJsonFromAssets(applicationContext, "en/MeaningsOfAllTarotCards.json")
            var cardDataList = ArrayList<Card>()
            // Card i takes element i of each of the three lists, so the image and name lists must
            // be at least as long as cardIdList or this loop throws. The first argument is the
            // card's position within the current filter set.
            for (i in cardIdList.indices) {
                val cardData = Card(i, cardIdList[i], cardImageIds[i], cardNameIds[i])
                cardDataList.add(cardData)
            }
            // parseTexts gets the same ids, and its results are applied by index, so result must
            // not be longer than cardDataList. Each card's tag is set to an empty string together
            // with its meaning.
            val result = app.reading.model.TarotHelper.parseTexts(jsonData, cardIdList)
            for (i in result.indices) {
                cardDataList[i].tag = ""
                cardDataList[i].result = result[i]
            }
            // A new adapter and search watcher are built on every broadcast, so each filter change
            // rebuilds the list from scratch; the previous watcher is removed first.
            val cardListAdapter = CardListAdapter(this@MeaningOfAllCard, applicationContext,cardDataList)
            val cardListView = findViewById<RecyclerView>(ResourceIds.card_show_list)
            cardListView.adapter = cardListAdapter
            // Runs the new adapter's filter with an empty query, which matches the search bar text
            // that is reset just below.
            cardListAdapter.filter.filter("")
           val searchbar=findViewById<EditText>(ResourceIds.search_bar)
            // The text is cleared before the old watcher is removed, so the old watcher still
            // receives this change and filters its own, now replaced, adapter with an empty query.
            searchbar.setText("")
            searchbar.removeTextChangedListener(searchWatcher)
            searchWatcher = object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Each keystroke filters the adapter built in this same broadcast, which the
                    // closure captures.
                    cardListAdapter.filter.filter(s)
                }
                override fun afterTextChanged(s: Editable) {}
            }
            searchbar.addTextChangedListener(searchWatcher)
            // Calls the Activity extension below, which uses the focused view or a new View to
            // supply the window token.
            this@MeaningOfAllCard.hideKeyboard()
        }
    }
    /**
     * Kept as a field so that the next broadcast can detach the watcher it replaces before adding
     * its own.
     */
    private var searchWatcher: android.text.TextWatcher? = null
    private val filterIcons = ArrayList<ImageView>()
    /**
     * Index into filterIcons of the icon currently scaled up. It starts at 0 to match the first
     * highlightFilter call in onCreate.
     */
    private var selectedIndex = 0
    var jsonData = ""
    /**
     * The screen starts with the filter-0 lists, and the receiver replaces all three together on
     * every broadcast so that they stay parallel.
     */
    private var cardIdList = app.reading.model.TarotHelper.getFilter0Ids()
    private var cardImageIds = app.reading.model.TarotHelper.getFilter0ImageIds()
    private var cardNameIds = app.reading.model.TarotHelper.getFilter0NameIds()

    /**
     * Finishes first, then calls MainActivity.showInterstitialAd; onOptionsItemSelected sends Up
     * through here as well.
     */
    override fun onBackPressed() {
        finish()
        MainActivity.showInterstitialAd()
    }

    /**
     * Creates the interstitial with the ad unit from R.string.INTER_G and then requests an ad. Any
     * exception is printed and the screen carries on without an ad.
     */
    private fun loadInterstitialAd() {
        try {
            interstitialAd = InterstitialAd(this)
            interstitialAd!!.adUnitId = getString(R.string.INTER_G)
            interstitialAd!!.adListener = object : AdListener() {
                override fun onAdClosed() {

                }
            }
            loadAdRequest()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun loadAdRequest() {
        try {
            // When isAdFree returns true, no request is built or loaded.
            if (NetworkUtils.isAdFree(this)) {
                return
            }

            Log.d(
                "xxxx",
                ConsentInformation.getInstance(this).consentStatus.toString() + " - " + ConsentStatus.PERSONALIZED.toString() + " - " + ConsentInformation.getInstance(
                    this
                ).isRequestLocationInEeaOrUnknown
            )
            // The NativeAds extras bundle is added only when the consent status is not
            // PERSONALIZED and isRequestLocationInEeaOrUnknown is true; otherwise a plain request
            // is built.
            val adRequest =
                if (!ConsentInformation.getInstance(this).consentStatus.toString()
                        .equals(ConsentStatus.PERSONALIZED.toString())
                    && ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown
                ) {
                    AdRequest.Builder().also { it.addNetworkExtrasBundle(AdMobAdapter::class.java, NativeAds.getNonPersonalizedExtras()) }.build()
                } else {
                    AdRequest.Builder().build()
                }

            // interstitialAd was assigned in loadInterstitialAd just before this call. An
            // exception here is caught and logged as "load inter fail".
            interstitialAd!!.loadAd(adRequest)
        } catch (e: Exception) {
            e.printStackTrace()

            Log.d("xxxxx", "load inter fail")
        }

    }

    /**
     * Resets the previously selected icon before updating selectedIndex, because that index is
     * still read here. Example: with 2 selected, tapping 4 scales icon 2 back to 1x and icon 4 to
     * 1.3x over 300 ms, broadcasts position 4 and stores 4. Tapping 4 again skips the reset but
     * still broadcasts, so the list is rebuilt.
     */
    private fun highlightFilter(index: Int) {
        Log.i("aaaaaaa","$selectedIndex $index")
        if(selectedIndex!=index){
            filterIcons[selectedIndex].animate().scaleX(1f).scaleY(1f).setDuration(300).start()
        }
        filterIcons[index].animate().scaleX(1.3f).scaleY(1.3f).setDuration(300).start()
        // The list is not changed here; filterReceiver rebuilds it when this broadcast arrives.
        val intent = Intent("getList")
        intent.putExtra(TarotHelper.EXTRA_POSITION, index)
        sendBroadcast(intent)
        selectedIndex = index
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meaning_of_all_card)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        ThemeUtils.setStatusBarColor(this,R.color.colorPrimary)
        loadInterstitialAd()
        title = getString(R.string.meaningoftc)
        val cardListView = findViewById<RecyclerView>(ResourceIds.card_show_list)
        cardListView.layoutManager = LinearLayoutManager(applicationContext)
        // The order of these five adds fixes which icon is index 0 to 4, and therefore which
        // filter set each icon sends.
        filterIcons.add(findViewById(ResourceIds.filter1))
        filterIcons.add(findViewById(ResourceIds.filter2))
        filterIcons.add(findViewById(ResourceIds.filter3))
        filterIcons.add(findViewById(ResourceIds.filter4))
        filterIcons.add(findViewById(ResourceIds.filter5))
        highlightFilter(0)

        // Each listener captures its own i, so each icon always sends its own position.
        for(i in filterIcons.indices){
            filterIcons[i].setOnClickListener {
                highlightFilter(i)
            }
        }
        // Registered before the broadcast below so that this activity's receiver gets position 0
        // and builds the first list.
        val filter = IntentFilter("getList")
        registerReceiver(filterReceiver, filter)
        val intent = Intent("getList")
        intent.putExtra(TarotHelper.EXTRA_POSITION, 0)
        sendBroadcast(intent)
    }
    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(filterReceiver)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Up is handled like Back, which finishes the screen and calls showInterstitialAd.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Falls back to a newly created View when nothing has focus, so there is always a view whose
     * window token can be passed on.
     */
    fun Activity.hideKeyboard() {
        val view = currentFocus ?: View(this)
        hideKeyboard(view)
    }
    /**
     * Asks the InputMethodManager to hide the soft keyboard for the window identified by the
     * view's token, with no extra flags.
     */
    fun Context.hideKeyboard(view: View) {
        val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        Log.i("asasasas","hide keyboard")
    }
}
