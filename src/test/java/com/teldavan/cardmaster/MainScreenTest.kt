/*
 * Covers the main activity's tab bar and its Back handling. Tabs carry fixed labels and on/off
 * icon pairs; selecting one swaps icons, moves the ViewPager and sets the activity title once the
 * main looper is idled. Back is handled in layers: an open drawer goes first, then a quit dialog
 * that a second Back hides again. The dialog's yes button starts the exit splash and finishes the
 * activity.
 */
package com.teldavan.cardmaster

import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.ExitSplashScreen
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Reads the resource id that the tab's icon drawable was created from, so on/off state can be
     * compared by id.
     */
    private fun iconOf(tabs: TabLayout, i: Int) = shadowOf(tabs.getTabAt(i)!!.icon).createdFromResId

    @Test fun fourTabsSwitchIconsAndPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Horoscope", "Tarot Reading", "Tarot Spreads", "My Log"), (0..3).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf(R.drawable.frag_horoscope_on, R.drawable.frag_tarot_reading_off, R.drawable.frag_tarot_spread_off,
            R.drawable.frag_my_log_off), (0..3).map { iconOf(tabs, it) })
        assertEquals("Horoscope", main.title.toString())
        tabs.getTabAt(3)!!.select()
        // Idling runs the pending main-thread work, so the selection's icon, page and title
        // changes are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.drawable.frag_horoscope_off, iconOf(tabs, 0))
        assertEquals(R.drawable.frag_my_log_on, iconOf(tabs, 3))
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("My Log", main.title.toString())
        assertNotNull(main.supportActionBar)
    }

    @Test fun backClosesDrawerTogglesQuitDialogYesOpensExitSplash() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = main.findViewById<View>(R.id.quit_dlg)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation makes the drawer count as open at once.
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed() // an open drawer takes Back first (its close animation does not run here)
        assertEquals(View.GONE, dialog.visibility)
        drawer.closeDrawer(GravityCompat.START, false)
        main.onBackPressed()
        assertEquals(View.VISIBLE, dialog.visibility)
        // A second Back while the dialog shows only hides it and does not finish the activity.
        main.onBackPressed()
        assertEquals(View.GONE, dialog.visibility)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        // Back opens the dialog again so that its yes button is showing when clicked.
        main.findViewById<View>(R.id.quit_yes).performClick()
        assertEquals(ExitSplashScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
