/*
 * Builds a list of seven fixed tarot spreads and shows them in a vertical RecyclerView through
 * TarotSpreadAdapter. Each spread has a localized title, a description, an image and a number. The
 * fragment also asks NativeAds to fill a container with an ad. Any exception from that call is
 * printed and ignored. The view-cache map is cleared only when the view is destroyed.
 */
package app.fortune

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.adapter.TarotSpreadAdapter
import app.reading.ResourceIds
import app.reading.model.SpreadItem
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NativeAds

class SpreadFragment : Fragment()
{

    /**
     * Nullable; clearViewCache uses a safe call, so clearing does nothing while it is null.
     */
    private var viewCache: HashMap<Int, View>? = null
    override fun onDestroy() {
        super.onDestroy()

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {

        val rootView = inflater.inflate(R.layout.fragment_spread, container, false)

        // Items are added in order, so ids 0 to 6 match their list positions.
        val items: ArrayList<SpreadItem> = ArrayList()

        items.add(SpreadItem(0, getString(R.string.celticcross), getString(R.string.msg_celtic_cross), R.drawable.spread_celtic_cross, 31))
        items.add(SpreadItem(1, getString(R.string.treeoflife), getString(R.string.msg_treeoflife), R.drawable.spread_tree_of_life, 32))
        items.add(SpreadItem(2, getString(R.string.decisionmaking), getString(R.string.msg_makingdecision), R.drawable.spread_making_decision, 33))
        items.add(SpreadItem(3, getString(R.string.findlover), getString(R.string.msg_findlove), R.drawable.spread_find_love, 34))
        items.add(SpreadItem(4, getString(R.string.keyoflife), getString(R.string.msg_keyoglife), R.drawable.spread_key_of_life, 35))
        items.add(SpreadItem(5, getString(R.string.rela_poten), getString(R.string.msg_relpotential), R.drawable.spread_relationship_potential, 36))
        items.add(SpreadItem(6, getString(R.string.rela_pur), getString(R.string.msg_relpurpose), R.drawable.spread_relationship_purpose, 37))

        // Both !! operators throw if the fragment is not attached to an activity, and the cast
        // also requires that activity to be a MainActivity.
        val adapter = TarotSpreadAdapter(
                (activity as MainActivity?)!!,
                activity!!.applicationContext, items
        )
        //spreadrecycler
        val recyclerView: RecyclerView = rootView.findViewById(ResourceIds.spreadrecycler)
        // With nested scrolling off, the list does not send its own nested-scroll events to a
        // scrolling parent.
        recyclerView.isNestedScrollingEnabled = false
        // A RecyclerView lays out no items until it has a layout manager, so this is set before
        // the adapter.
        rootView.findViewById<RecyclerView>(ResourceIds.spreadrecycler).layoutManager = LinearLayoutManager(activity)
        rootView.findViewById<RecyclerView>(ResourceIds.spreadrecycler).adapter = adapter

        // Ad failures are printed and swallowed, so the spread list still shows.
        try {
            NativeAds.loadNativeAd(rootView.findViewById<LinearLayout>(ResourceIds.lnNative1), activity, true)
        }catch (e: Exception)
        {
            e.printStackTrace()
        }

        return rootView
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
