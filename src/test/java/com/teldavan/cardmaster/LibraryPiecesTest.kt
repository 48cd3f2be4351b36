/*
 * Unit checks for standalone helpers: the reading log database, the frame slideshow on an
 * ImageView, the zoom-out page transformer, Purchase parceling and equality, AdSize equality, and
 * DeviceGeoModel's toString. Each test builds its object directly, mostly against the Robolectric
 * application context, and asserts only on observable results.
 */
package com.teldavan.cardmaster

import android.app.Activity
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.ImageView
import app.ads.AdSize
import app.fortune.ZoomOutPageTransformer
import app.purchase.Purchase
import app.purchase.PurchaseDetails
import app.purchase.PurchaseRecord
import app.reading.model.ImageSlideshow
import app.reading.model.LogDatabase
import app.reading.model.ReadingRecord
import com.teldavan.cardmaster.tarotmaster.geodata.DeviceGeoModel
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    @Test fun logDatabase_newestFirst_trimsPastThirty() {
        val db = LogDatabase(RuntimeEnvironment.getApplication())
        // Inserts 31 records with types 201 to 231 and timestamps 1000 to 31000, so the newest
        // record is type 231 at 31000.
        for (t in 1..31) db.insertNote(ReadingRecord(0, 200 + t, t * 1000L))
        val notes = db.notes
        assertEquals(231, notes[0].readingType)
        assertEquals(31_000L, notes[0].timestamp)
        // The first read still returns all 31 rows. After it, the count is 30 and the oldest
        // listed type is 202, so the trim removes the oldest record, type 201, once the list has
        // been read.
        assertEquals(31, notes.size)
        assertEquals(30, db.noteCount)
        assertEquals(202, db.notes.last().readingType)
    }

    @Test fun imageSlideshow_playsFramesInOrderAndWraps_stopsOnceHidden_startResumes() {
        // Runs AsyncTask work inline so frame loading finishes on the test thread before the
        // looper is checked.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = ImageView(a).also { a.setContentView(it) }
        val show = ImageSlideshow.getInstance(view)
        show.addFrames(intArrayOf(R.drawable.card_m00, R.drawable.card_m01, R.drawable.card_m02), 100)
        show.start()
        val seen = ArrayList<Int>()
        // Each pass records the frame on screen, then advances 100 ms, the per-frame duration
        // given to addFrames. Four passes over three frames therefore show the wrap back to the
        // first frame.
        repeat(4) {
            shadowOf(Looper.getMainLooper()).idle()
            seen.add(shadowOf(view.drawable).createdFromResId)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals(listOf(R.drawable.card_m00, R.drawable.card_m01, R.drawable.card_m02, R.drawable.card_m00), seen)
        val last = shadowOf(view.drawable).createdFromResId
        // Hiding the view stops the slideshow. After the view is visible again, no frame changes
        // in 500 ms, so only an explicit start resumes it.
        view.visibility = View.GONE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.visibility = View.VISIBLE
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(last, shadowOf(view.drawable).createdFromResId)
        show.start()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(last, shadowOf(view.drawable).createdFromResId)
    }

    @Test fun zoomOutTransformer() {
        val v = View(RuntimeEnvironment.getApplication())
        v.layout(0, 0, 400, 400)
        val t = ZoomOutPageTransformer()
        // For a 400 px page at position 0.5, the expected scale and alpha are both 0.5 and
        // translationX is -200, which is minus half the width.
        t.transformPage(v, 0.5f)
        assertEquals(-200f, v.translationX, 0f)
        assertEquals(0.5f, v.alpha, 0f)
        assertEquals(0.5f, v.scaleX, 0f)
        // Position -0.5 leaves no shift, full alpha and full scale on the page.
        t.transformPage(v, -0.5f)
        assertEquals(listOf(0f, 1f, 1f), listOf(v.translationX, v.alpha, v.scaleY))
        // Pages more than one position away, on either side, end fully transparent.
        t.transformPage(v, 1.5f)
        assertEquals(0f, v.alpha, 0f)
        t.transformPage(v, -1.5f)
        assertEquals(0f, v.alpha, 0f)
    }

    @Test fun purchase_parcelRoundTrip_equalByOrderId() {
        val p = Purchase(PurchaseRecord(PurchaseDetails("vip", "o-1", "tok", Date(5000)), "sig"))
        val parcel = Parcel.obtain()
        p.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = Purchase.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("vip", "o-1", "tok", Date(5000), "sig"),
                listOf(back.productId, back.orderId, back.token, back.purchaseDate, back.record.signature))
        // Equality and hashCode depend only on orderId. A different product, token, null date and
        // null signature still compare equal when the orderId is o-1.
        val sameOrder = Purchase(PurchaseRecord(PurchaseDetails("other", "o-1", "x", null), null))
        assertEquals(p, sameOrder)
        assertEquals(p.hashCode(), sameOrder.hashCode())
        assertNotEquals(p, Purchase(PurchaseRecord(PurchaseDetails("vip", "o-2", "tok", Date(5000)), "sig")))
    }

    @Test fun adSize_equalityFollowsSize_geoModelPrintsUnsetAsNull() {
        // The wrapper compares by its underlying size, so a fresh 300x250 wrapper equals
        // MEDIUM_RECTANGLE. A wrapper is never equal to a raw Mobile Ads AdSize object.
        assertEquals(AdSize.MEDIUM_RECTANGLE, AdSize(com.google.android.gms.ads.AdSize(300, 250)))
        assertEquals(AdSize.MEDIUM_RECTANGLE.hashCode(), AdSize(com.google.android.gms.ads.AdSize(300, 250)).hashCode())
        assertNotEquals(AdSize.BANNER, AdSize.FULL_BANNER)
        assertNotEquals(AdSize.BANNER, com.google.android.gms.ads.AdSize(320, 50))
        val geo = DeviceGeoModel().apply { setCity("Oslo") }
        // Fields never set are printed as the text null inside quotes.
        assertTrue(geo.toString().contains("city='Oslo', country='null'"))
    }
}
