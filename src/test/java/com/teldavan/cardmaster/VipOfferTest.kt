/*
 * Drives NewVipActivity against BillingProcessor. Buying VIP while unpaid shows the
 * purchase_cancel toast and the screen stays open; closing returns to MainActivity and finishes;
 * only a purchase of the ID_VIP product stores VIP. Purchases and the VIP flag are reset before
 * and after every test so that no state leaks into the next one.
 */
package com.teldavan.cardmaster

import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.teldavan.cardmaster.activity.MainActivity
import com.teldavan.cardmaster.utils.NetworkUtils
import com.teldavan.cardmaster.utils.NewVipActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VipOfferTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before @After fun reset() {
        BillingProcessor.clearPurchasesForTest()
        NetworkUtils.setVip(app, false)
    }

    private fun offer() = Robolectric.buildActivity(NewVipActivity::class.java, Intent(app, NewVipActivity::class.java)).setup().get()

    private fun assertOpenedMain(vip: NewVipActivity) {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // Exactly these two flags are expected, so any extra flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, next.flags)
        assertTrue(vip.isFinishing)
    }

    @Test fun getVipUnpaidShowsErrorAndStays() {
        val vip = offer()
        vip.findViewById<android.view.View>(R.id.btn_getvip).performClick()
        // An unpaid product yields a billing error, which the offer turns into this toast.
        assertEquals(app.getString(R.string.purchase_cancel), ShadowToast.getTextOfLatestToast())
        assertFalse(NetworkUtils.isVip(app))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(vip.isFinishing)
    }

    @Test fun closeOpensMainAndFinishes() {
        val vip = offer()
        vip.findViewById<android.view.View>(R.id.imgCancel).performClick()
        assertOpenedMain(vip)
        assertFalse(NetworkUtils.isVip(app))
    }

    // VIP gate: only the VIP product's own purchase stores VIP
    @Test fun onlyVipPurchaseStoresVip() {
        // The ad-removal product alone must not grant VIP.
        BillingProcessor.markPurchasedForTest(app.getString(R.string.ID_REMOVE_ADS))
        val vip = offer()
        vip.findViewById<android.view.View>(R.id.btn_getvip).performClick()
        assertFalse(NetworkUtils.isVip(app))
        // BillingProcessor's purchases are static, so the already open offer sees this one on its
        // second click.
        BillingProcessor.markPurchasedForTest(app.getString(R.string.ID_VIP))
        vip.findViewById<android.view.View>(R.id.btn_getvip).performClick()
        assertTrue(NetworkUtils.isVip(app))
        assertOpenedMain(vip)
    }
}
