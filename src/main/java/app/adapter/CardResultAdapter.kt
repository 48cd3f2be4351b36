/*
 * Shows drawn cards with their results, one card_result_item row per Card, with the result section
 * always visible. Binding fills the image, name, tag and result for the card at the position. The
 * whole step sits in a try block that only prints the stack trace.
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
 * Adapter for the list of drawn cards with their results.
 */
class CardResultAdapter(
    activity: Activity,
    private val context: Context,
    private var cards: ArrayList<Card>
) : RecyclerView.Adapter<CardResultAdapter.ResultViewHolder>() {


    override fun getItemCount(): Int = cards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.card_result_item, parent, false
        )

        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(vh: ResultViewHolder, position: Int) {
        // An exception partway through leaves the row with the fields set so far, plus whatever a
        // recycled view held before, rather than crashing the list.
        try {
            vh.run {
                val card = cards[position]

                cardImage.setImageResource(card.imageRes)
                cardName.text = context.getString(card.nameRes)
                feature.text = card.tag
                resultText.text = card.result
                // The result section is forced visible on each bind, so a row never depends on the
                // layout's declared visibility.
                resultLayout.visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImage = itemView.findViewById<ImageView>(ResourceIds.oc_card)!!
        val cardName = itemView.findViewById<FontTextView>(ResourceIds.oc_card_name)!!
        val feature = itemView.findViewById<FontTextView>(ResourceIds.oc_feature)!!
        val resultText = itemView.findViewById<JustifiedTextView>(ResourceIds.oc_result)!!
        val resultLayout = itemView.findViewById<LinearLayout>(ResourceIds.bd_ll_res)
    }
}
