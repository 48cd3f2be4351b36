// Hand-written stand-in for the Kotlin Android Extensions view properties of spread_tree_of_life.
package kotlinx.android.synthetic.main.spread_tree_of_life

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.LinearLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.teldavan.cardmaster.R

/**
 * Ten card properties, as many as the ten suffixes of getTreeOfLifeTarotFeature. card1-card7 share
 * their ids with the relationship-purpose properties, while card8-card10 exist only here.
 */
val Activity.card1: ImageView get() = findViewById<ImageView>(R.id.card1)
val Activity.card2: ImageView get() = findViewById<ImageView>(R.id.card2)
val Activity.card3: ImageView get() = findViewById<ImageView>(R.id.card3)
val Activity.card4: ImageView get() = findViewById<ImageView>(R.id.card4)
val Activity.card5: ImageView get() = findViewById<ImageView>(R.id.card5)
val Activity.card6: ImageView get() = findViewById<ImageView>(R.id.card6)
val Activity.card7: ImageView get() = findViewById<ImageView>(R.id.card7)
/**
 * Reading card8 on an activity whose layout has no card8 view finds no view.
 */
val Activity.card8: ImageView get() = findViewById<ImageView>(R.id.card8)
val Activity.card9: ImageView get() = findViewById<ImageView>(R.id.card9)
val Activity.card10: ImageView get() = findViewById<ImageView>(R.id.card10)
/**
 * The panel, content and list properties read the same ids as their relationship-purpose namesakes
 * and look them up again on each access.
 */
val Activity.sliding_layout: SlidingUpPanelLayout get() = findViewById<SlidingUpPanelLayout>(R.id.sliding_layout)
val Activity.main_content: LinearLayout get() = findViewById<LinearLayout>(R.id.main_content)
val Activity.ll_swipe_up: LinearLayout get() = findViewById<LinearLayout>(R.id.ll_swipe_up)
val Activity.swipe: ImageView get() = findViewById<ImageView>(R.id.swipe)
val Activity.list: RecyclerView get() = findViewById<RecyclerView>(R.id.list)
