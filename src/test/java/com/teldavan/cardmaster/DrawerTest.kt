/*
 * Drives the main screen's navigation drawer under Robolectric by clicking items and reading the
 * next Intent the activity tried to start. The first test runs with default preferences, so the
 * meaning entry is locked and routes to the VIP screen, and remove-ads reports a cancelled
 * purchase. The second test sets VIP before launch and stubs a purchase before tapping remove-ads.
 * Stubbed purchases on BillingProcessor outlive a single test, so they are cleared after each one.
 */
package com.teldavan.cardmaster

import android.content.Intent
import android.view.View
import com.anjlab.android.iab.v3.BillingProcessor
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.activity.MeaningOfAllCard
import com.teldavan.cardmaster.utils.CloseApp_RateApp
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.NewVipActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Clears stubbed purchases so that a purchase marked in one test cannot make another test's
     * remove-ads tap succeed.
     */
    @After fun reset() = BillingProcessor.clearPurchasesForTest()

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Returns null when the click started nothing, as with remove-ads, whose outcome shows up only
     * as a toast.
     */
    private fun tap(a: MainActivity, id: Int): Intent? {
        a.findViewById<View>(id).performClick()
        return shadowOf(a).nextStartedActivity
    }

    @Test fun drawerItems() {
        val a = main()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_meaning_lock).visibility)
        assertEquals(NewVipActivity::class.java.name, tap(a, R.id.ll_tarot_meaning_tittle)!!.component!!.className)
        val rate = tap(a, R.id.nav_feedback)!!
        assertEquals(CloseApp_RateApp::class.java.name, rate.component!!.className)
        // The rate screen reads close_app; the value 2 is the same rate mode that RateDialogTest
        // uses, where a star tap stores the rating.
        assertEquals(2, rate.getIntExtra("close_app", 0))
        val share = tap(a, R.id.nav_share)!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val send = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(a.packageName))
        val policy = tap(a, R.id.nav_policy)!!
        assertEquals(Intent.ACTION_VIEW, policy.action)
        assertEquals(a.getString(R.string.LINK_POLICY), policy.dataString)
        assertNull(tap(a, R.id.nav_remove_ads))
        assertEquals(a.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast())
        assertFalse(NetworkUtils.isAdFree(a))
    }

    @Test fun meaningOpensForVip_removeAdsPurchaseSetsAdFree() {
        // VIP is stored before the activity is built, because the lock's visibility is checked
        // right after setup.
        NetworkUtils.setVip(org.robolectric.RuntimeEnvironment.getApplication(), true)
        val a = main()
        assertEquals(View.INVISIBLE, a.findViewById<View>(R.id.ll_meaning_lock).visibility)
        assertEquals(MeaningOfAllCard::class.java.name, tap(a, R.id.ll_tarot_meaning_tittle)!!.component!!.className)
        BillingProcessor.markPurchasedForTest(a.getString(R.string.ID_REMOVE_ADS))
        tap(a, R.id.nav_remove_ads)
        assertEquals(a.getString(R.string.thank_you_purchased), ShadowToast.getTextOfLatestToast())
        assertTrue(NetworkUtils.isAdFree(a))
    }
}
