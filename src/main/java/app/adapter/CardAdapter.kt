/*
 * Shows drawn cards in a RecyclerView, one card_result_item row per Card, with the result section
 * always visible. onCreateViewHolder inflates the row, and FlipViewHolder looks up its views once.
 * onBindViewHolder fills the image, name, tag and result, then calls flipCard to set the camera
 * distance and reveal the result layout. The adapter only reads its list and never adds, removes
 * or reorders cards.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.Card
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.view.FontTextView
import com.codesgood.views.JustifiedTextView

/**
 * Adapter for the list of drawn cards, shown face up with their results.
 */
@Suppress("DEPRECATION")
class CardAdapter(
    activity: Activity,
    private val context: Context,
    private var cards: ArrayList<Card>
) : RecyclerView.Adapter<CardAdapter.FlipViewHolder>() {


    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlipViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params resolve.
        val view = LayoutInflater.from(context).inflate(
            R.layout.card_result_item, parent, false
        )

        return FlipViewHolder(view)
    }

    override fun onBindViewHolder(holder: FlipViewHolder, position: Int) {
        val card = cards[position]

        holder.apply {
            cardImage.setImageResource(card.imageRes)
            // nameRes is a string resource ID, so the shown name is resolved through context at
            // bind time.
            cardName.text = context.getString(card.nameRes)
            feature.text = card.tag
            resultText.text = card.result
            flipCard(card, cardImage, resultLayout)
        }
    }

    private fun flipCard(card: Card, image: ImageView, resultLayout: LinearLayout) {
        // Camera distance is the default (8 inches at the screen's dpi) scaled by density plus a
        // third of it. At density 3 that is 3 + 1 = 4 times the default, however often it binds.
        val scale = context.resources.displayMetrics.density
        image.cameraDistance = 8 * context.resources.displayMetrics.densityDpi * (scale + scale / 3)

        image.setImageResource(card.imageRes)
        // This is set on every bind, so a row shows its result whatever visibility the layout
        // declares.
        resultLayout.visibility = View.VISIBLE
    }

    /**
     * Views are found once per inflated row. The !! lookups fail at creation if an ID is absent,
     * while resultLayout is unchecked and would only fail when flipCard sets its visibility.
     */
    class FlipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImage = itemView.findViewById<ImageView>(ResourceIds.oc_card)!!
        val cardName = itemView.findViewById<FontTextView>(ResourceIds.oc_card_name)!!
        val feature = itemView.findViewById<FontTextView>(ResourceIds.oc_feature)!!
        val resultText = itemView.findViewById<JustifiedTextView>(ResourceIds.oc_result)!!
        val resultLayout = itemView.findViewById<LinearLayout>(ResourceIds.bd_ll_res)
    }
}
