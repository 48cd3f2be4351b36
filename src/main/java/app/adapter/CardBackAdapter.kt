/*
 * Shows a deal of face-down cards and lets the user pick them by tapping. While enabled is true, a
 * tap records the card in pickedCards and broadcasts a "move" intent with the card and the back's
 * on-screen position. It then plays an upward fade, after which the back is hidden. Holders are
 * recycled, so each bind works out visibility again from pickedCards, and a picked card stays
 * hidden after scrolling or refresh.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import app.reading.ResourceIds
import app.reading.model.Card
import com.teldavan.cardmaster.R
import java.util.ArrayList

class CardBackAdapter (private val activity: Activity, val context: Context, private val items: ArrayList<Card>) : RecyclerView.Adapter<CardBackAdapter.CardBackViewHolder>() {
    /**
     * Read inside the click listener at tap time, so switching it off also blocks taps on holders
     * that are already bound.
     */
    var enabled = true
    // Cards picked from this deal; a recycled holder shows or hides its back by its own card
    private val pickedCards = HashSet<Card>()

    override fun getItemCount(): Int {
        return items.size
    }

    // Redraws every card back
    fun refresh() {
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CardBackViewHolder, position: Int) {
        val card = items[position]

        // Size comes from the current display width on each bind: a 1080 px wide screen gives 1080
        // / 8 = 135 px wide and (135 * 1.63).toInt() = 220 px tall.
        val displaymetrics = DisplayMetrics()
        activity.windowManager.getDefaultDisplay().getMetrics(displaymetrics)
        var itemWidth = displaymetrics.widthPixels
        itemWidth = itemWidth / 8

        holder.imageView.layoutParams.width = itemWidth
        holder.imageView.layoutParams.height = (itemWidth * 1.63f).toInt()
        // Set both ways, since a recycled holder may still be GONE from a card picked earlier.
        holder.imageView.visibility = if (card in pickedCards) View.GONE else View.VISIBLE

        holder.imageView.setOnClickListener {
            if (enabled) {
                // Recorded before the animation starts, so a rebind during the animation already
                // hides this card.
                pickedCards.add(card)
                val cardMoveAnime = AnimationUtils.loadAnimation(context, R.anim.card_move_up_fade)
                cardMoveAnime.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        holder.imageView.clearAnimation()
                        holder.imageView.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation?) {

                    }
                })

                // Read before startAnimation, so the broadcast coordinates are the back's resting
                // top-left corner in screen pixels.
                val location = IntArray(2)
                holder.imageView.getLocationOnScreen(location)
                val originalX = location[0]
                val originalY = location[1]

                // broadcast the picked card and where it sits on screen
                val moveIntent = Intent("move")
                moveIntent.putExtra("card", card)
                moveIntent.putExtra("X", originalX.toFloat())
                moveIntent.putExtra("Y", originalY.toFloat())
                context.sendBroadcast(moveIntent)

                holder.imageView.startAnimation(cardMoveAnime)

                holder.imageView.isClickable = (false)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardBackViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.card_back_item, parent, false)
        return CardBackViewHolder(view)
    }


    class CardBackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView

        init {
            this.imageView = view.findViewById<ImageView>(ResourceIds.cardback)!!
        }

    }
}
