/*
 * Shows a searchable card list in which tapping a row expands or collapses its result. Rows come
 * from filteredCards, not cards: it starts empty and is only filled when ValueFilter publishes, so
 * the list stays blank until getFilter().filter(...) has run once. A Card's enabled flag records
 * whether its row is collapsed, so that state stays with the card through view recycling and
 * filtering.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import app.reading.ResourceIds
import app.reading.model.Card
import com.teldavan.cardmaster.R
import com.teldavan.cardmaster.view.FontTextView
import com.codesgood.views.JustifiedTextView

/**
 * Adapter for the searchable card list with expandable meanings.
 */
@Suppress("DEPRECATION")
class CardListAdapter(
    activity: Activity,
    val context: Context,
    var cards: ArrayList<Card>
) : RecyclerView.Adapter<CardListAdapter.SearchViewHolder>(), Filterable {

    /** The active filter instance */
    private var valueFilter: ValueFilter? = null

    /** Filtered list of cards */
    var filteredCards: ArrayList<Card> = ArrayList()

    /**
     * The filter is created lazily and then reused, so every filter request goes through the same
     * Filter instance.
     */
    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }

        return valueFilter as ValueFilter
    }

    /**
     * This stays zero until the first filter result is published.
     */
    override fun getItemCount(): Int = filteredCards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.card_search_item, parent, false
        )

        return SearchViewHolder(view)
    }

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        val card = filteredCards[position]

        holder.run {
            cardImage.setImageResource(card.imageRes)
            cardName.text = context.getString(card.nameRes)
            resultText.text = card.result
            // enabled true means collapsed, with the result hidden and the arrow at 0°; false
            // means expanded, with the arrow at 90°.
            resultLayout.visibility = if (card.enabled) View.GONE else View.VISIBLE
            checkBox.rotation = if (card.enabled) 0f else 90f
            // The listener is replaced on each bind and captures the card for this position, so a
            // recycled holder toggles its new card, not the old one.
            answerLayout.setOnClickListener {
                if (card.enabled) {
                    resultLayout.visibility = View.VISIBLE
                    // The flag is passed before it is flipped. A collapsed card (true) turns the
                    // arrow to 90°, the same angle a rebind gives once enabled is false.
                    rotateArrow(this.checkBox, card.enabled)
                    card.enabled = false
                } else {
                    resultLayout.visibility = View.GONE
                    rotateArrow(this.checkBox, card.enabled)
                    card.enabled = true
                }
            }
        }
    }

    /**
     * Rotates [image] to 90 degrees if [rotate] is true, back to 0 otherwise.
     */
    private fun rotateArrow(image: ImageView, rotate: Boolean) {
        if (rotate) {
            image.animate().rotation(90f).setDuration(300).start()
        } else {
            image.animate().rotation(0f).setDuration(300).start()
        }
    }

    /**
     * Custom filter for filtering against the content of [cards].
     */
    inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()

            // Null or empty text publishes cards itself, not a copy, so filteredCards then refers
            // to the same list.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterCards = ArrayList<Card>()

                for (i in 0 until cards.size) {
                    // This is a case-insensitive substring match on the resolved name: the query
                    // "sun" becomes "SUN" and matches a name such as "The Sun" once that becomes
                    // "THE SUN".
                    if (context.getString(cards[i].nameRes).uppercase().contains(constraint.toString().uppercase())) {
                        filterCards.add(cards[i])
                    }
                }
                results.count = filterCards.size
                results.values = filterCards
            } else {
                results.count = cards.size
                results.values = cards
            }

            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // This runs on the UI thread after performFiltering. The whole list is redrawn because
            // no per-item change is computed.
            filteredCards = results.values as ArrayList<Card>
            notifyDataSetChanged()
        }
    }

    /**
     * The ID is the row's current position, so it changes whenever the filter changes which card
     * sits at that index.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cardImage = itemView.findViewById<ImageView>(ResourceIds.oc_card)!!
        val cardName = itemView.findViewById<FontTextView>(ResourceIds.oc_card_name)!!
        val resultText = itemView.findViewById<JustifiedTextView>(ResourceIds.oc_result)!!
        val resultLayout = itemView.findViewById<LinearLayout>(ResourceIds.bd_ll_res)
        val answerLayout = itemView.findViewById<LinearLayout>(ResourceIds.ll_ans)
        val checkBox = itemView.findViewById<ImageView>(ResourceIds.checkbox)
    }
}
