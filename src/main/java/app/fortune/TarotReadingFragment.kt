/*
 * Shows four option tiles sized from the screen width. Three tiles open ListTReadingType with a
 * group number in the intent. The fourth asks MainActivity for a reward and shows an interstitial
 * ad. cardWidth is computed before applyWidthRatio reads it, so that order matters. A native ad is
 * loaded into its container, and failures are only printed.
 */
package app.fortune

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.ListTReadingType
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NativeAds

class TarotReadingFragment : Fragment()
{

    private var viewCache: HashMap<Int, View>? = null
    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * Set in onCreateView and stays 0 until then.
     */
    private var cardWidth: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {

        val rootView = inflater.inflate(R.layout.fragment_tarotreading, container, false)

        // Calculate the total width available for the cards
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val maintree: LinearLayout = rootView.findViewById(ResourceIds.treading_ll)
        // This cast throws if the tile container's parent layout is not a FrameLayout.
        val mainParams = maintree.layoutParams as FrameLayout.LayoutParams
        val mainMarginstart = mainParams.leftMargin
        // Integer math runs left to right, so a width of 1080 and a margin of 30 give 1080 - (10 *
        // 30) / 3 = 1080 - 100 = 980.
        cardWidth = displayMetrics.widthPixels - 10 * mainMarginstart / 3
        Log.i("iiiiiii", cardWidth.toString())


        // Give each option the card width and a height in a fixed ratio to it
        applyWidthRatio(rootView.findViewById(ResourceIds.life), 0.35f)
        applyWidthRatio(rootView.findViewById(ResourceIds.relationship), 0.35f)
        applyWidthRatio(rootView.findViewById(ResourceIds.spiritual), 0.35f)
        applyWidthRatio(rootView.findViewById(ResourceIds.getanswer), 0.35f)

        // One Intent is shared by three listeners, and each click overwrites EXTRA_GROUP before
        // starting the activity.
        val intent = Intent(context,
                ListTReadingType::class.java)


        rootView.findViewById<LinearLayout>(ResourceIds.life).setOnClickListener {

            intent.putExtra(TarotHelper.EXTRA_GROUP, 21)
            startActivity(intent)
        }

        rootView.findViewById<LinearLayout>(ResourceIds.relationship).setOnClickListener {

            intent.putExtra(TarotHelper.EXTRA_GROUP, 22)
            startActivity(intent)
        }

        rootView.findViewById<LinearLayout>(ResourceIds.spiritual).setOnClickListener {

            intent.putExtra(TarotHelper.EXTRA_GROUP, 23)
            startActivity(intent)
        }

        // Asks MainActivity to handle a reward request, then shows an interstitial through its
        // static method.
        rootView.findViewById<LinearLayout>(ResourceIds.getanswer).setOnClickListener {

            (activity as MainActivity).handleRewardRequest(true)
            MainActivity.showInterstitialAd()
        }

        try {
            NativeAds.loadNativeAd(rootView.findViewById<LinearLayout>(ResourceIds.lnNative), activity, true)
        }catch (e: Exception)
        {
            e.printStackTrace()
        }
        return rootView
    }

    /**
     * Sets the width to cardWidth and the height to that width times the ratio, truncated; a width
     * of 1000 gives a height of 350. The params are edited in place before the view is first
     * measured, and !! throws on a null view.
     */
    private fun applyWidthRatio(view: View?, widthRatio: Float) {
        val params = view!!.layoutParams
        params.width = cardWidth
        params.height = (cardWidth * widthRatio).toInt()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Clear references to the cached views
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
