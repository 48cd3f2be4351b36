/*
 * Lists the tarot spreads with name, picture and description, and shows a lock icon on spreads
 * whose id is above 3. A tap turns the spread's id into an activity intent through
 * createSpreadIntent, adds the spread's number as TarotHelper.EXTRA_NUMBER, and starts ids 0 to 3
 * at once. For higher ids, the intent is started only when NetworkUtils reports a network.
 * Otherwise it is handed to MainActivity.saveIntent, and then handleRewardRequest(true) is called.
 * Lock state and routing both go by spread.id, not by list position.
 */
package app.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.SpreadItem
import app.reading.model.TarotHelper
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.spreads.CelticCrossWork
import com.teldavan.cardmaster.activity.spreads.FindLoveWork
import com.teldavan.cardmaster.activity.spreads.KeysOfLifeWork
import com.teldavan.cardmaster.activity.spreads.MakingDecisionWork
import com.teldavan.cardmaster.activity.spreads.RelationshipPotentiaWork
import com.teldavan.cardmaster.activity.spreads.RelationshipPurposeWork
import com.teldavan.cardmaster.activity.spreads.TreeOfLifeWork
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.view.FontTextView
import java.util.ArrayList

class TarotSpreadAdapter(val activity: MainActivity, val context: Context, private val spreads: ArrayList<SpreadItem>) : RecyclerView.Adapter<TarotSpreadAdapter.SpreadViewHolder>() {

    override fun onBindViewHolder(holder: SpreadViewHolder, position: Int) {
        val spread = spreads[position]
        holder.titleView.setText(spread.name)
        holder.imageView.setImageResource(spread.imageRes)
        holder.descView.setText(spread.des)

        // spreads after the first four are locked
        if (spread.id > 3) {
            // Set both ways because holders are recycled; a holder that showed a locked spread may
            // be rebound to an open one.
            holder.lockView.setVisibility(View.VISIBLE)
        } else {
            holder.lockView.setVisibility(View.GONE)
        }

        holder.itemLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                Log.i("cccccc", "position = " + spread.id)
                // An id outside 0 to 6 gives null, and the tap then does nothing.
                val intent = createSpreadIntent(spread.id)
                if (intent != null) {
                    // Added before the branch, so a saved intent carries the number as well as a
                    // started one.
                    intent.putExtra(TarotHelper.EXTRA_NUMBER, spread.number)
                    if (spread.id < 4) {
                        activity.startActivity(intent)
                    } else {
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            activity.startActivity(intent)
                        } else {
                            // The intent is stored on the activity before the reward request is
                            // made, with its extras already set.
                            activity.saveIntent(intent)
                            activity.handleRewardRequest(true)
                        }
                    }
                }
            }
        })
    }

    /**
     * Maps spread ids 0 to 6 to their activities; any id not handled here returns null.
     */
    fun createSpreadIntent(spreadId: Int): Intent? {
        when (spreadId) {
            0-> return Intent(activity, CelticCrossWork::class.java)
            1-> return Intent(activity, TreeOfLifeWork::class.java)
            2-> return Intent(activity, MakingDecisionWork::class.java)
            3-> return Intent(activity, FindLoveWork::class.java)
            4-> return Intent(activity, KeysOfLifeWork::class.java)
            5-> return Intent(activity, RelationshipPotentiaWork::class.java)
            6-> return Intent(activity, RelationshipPurposeWork::class.java)
        }
        return null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpreadViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tarot_spread_item, parent, false)
        return SpreadViewHolder(view)
    }

    override fun getItemCount(): Int {
        return spreads.size
    }


    /**
     * Looks up its views once per inflated row; the !! lookups throw at creation if
     * tarot_spread_item lacks those ids.
     */
    class SpreadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val itemLayout: LinearLayout
        val titleView: FontTextView
        val imageView: ImageView
        val lockView = view.findViewById<ImageView>(ResourceIds.ic_lock)
        val descView: FontTextView

        init {
            this.itemLayout = view.findViewById<LinearLayout>(ResourceIds.spread_item)!!
            this.titleView = view.findViewById<FontTextView>(ResourceIds.spreadname)!!
            this.imageView = view.findViewById<ImageView>(ResourceIds.img_spread)!!
            this.descView = view.findViewById<FontTextView>(ResourceIds.desc)!!
        }

    }
}
