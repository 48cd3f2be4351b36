// Hand-written stand-in for the Kotlin Android Extensions view properties of activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.teldavan.cardmaster.R

/**
 * Each property calls findViewById on every read and caches nothing, so it finds the view in
 * whatever content the activity shows at that moment; on an activity whose layout lacks the id, no
 * view is found.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById<DrawerLayout>(R.id.drawer_layout)
val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)
/**
 * The declared type must match the view class in the layout, or the generic findViewById cast
 * fails at runtime when the property is read.
 */
val Activity.tabLayout: TabLayout get() = findViewById<TabLayout>(R.id.tabLayout)
val Activity.viewPager: ViewPager get() = findViewById<ViewPager>(R.id.viewPager)
/**
 * DeckTest also finds the quit_dlg and quit_no ids on the deck screen.
 */
val Activity.quit_dlg: LinearLayout get() = findViewById<LinearLayout>(R.id.quit_dlg)
val Activity.frame_quit: FrameLayout get() = findViewById<FrameLayout>(R.id.frame_quit)
val Activity.lnNativeQuit: LinearLayout get() = findViewById<LinearLayout>(R.id.lnNativeQuit)
val Activity.quit_yes: TextView get() = findViewById<TextView>(R.id.quit_yes)
val Activity.quit_no: TextView get() = findViewById<TextView>(R.id.quit_no)
/**
 * Typed as plain View, so only View members can be reached without a cast.
 */
val Activity.ll_meaning_lock: View get() = findViewById<View>(R.id.ll_meaning_lock)
val Activity.ll_tarot_meaning_tittle: View get() = findViewById<View>(R.id.ll_tarot_meaning_tittle)
val Activity.nav_feedback: View get() = findViewById<View>(R.id.nav_feedback)
val Activity.nav_policy: View get() = findViewById<View>(R.id.nav_policy)
val Activity.nav_remove_ads: View get() = findViewById<View>(R.id.nav_remove_ads)
val Activity.nav_share: View get() = findViewById<View>(R.id.nav_share)
val Activity.giftads: View get() = findViewById<View>(R.id.giftads)
val Activity.free_trial: View get() = findViewById<View>(R.id.free_trial)
val Activity.banner_icon: View get() = findViewById<View>(R.id.banner_icon)
