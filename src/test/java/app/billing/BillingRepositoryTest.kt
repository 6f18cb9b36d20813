/*
 * Feeds purchase updates to BillingRepository under Robolectric. It checks the response code
 * reported through completeCallback and the premium flag stored in AppPrefs, then checks that
 * connecting without a Play Store answers at once. A second test checks ChartMarkerView's text and
 * offset.
 */
package app.billing

import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.github.mikephil.charting.data.Entry
import com.melvibex.app.R
import core.AppPrefs
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BillingRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun premium() = AppPrefs.getInstance().getBoolean("REAPORTSFKISUSERPREMIUM", false)

    @Test
    fun handedPurchasesSetAndClearThePremiumFlag() {
        AppPrefs.init(app)
        val billing = BillingRepository.getInstance(app)
        // A blocking queue with a 5-second poll lets the test wait for a callback that may arrive
        // after the call returns.
        val codes = LinkedBlockingQueue<Int>()
        billing.completeCallback = { codes.put(it) }
        val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()

        // Play Billing reads every purchaseState other than 4 as purchased, so state 0 counts as
        // owned; the repository reports OK and sets the flag.
        billing.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseState":0,"purchaseToken":"t1"}""", "")))
        assertEquals(BillingResponseCode.OK, codes.poll(5, SECONDS))
        assertTrue(premium())

        // a pending purchase alone is not owned
        billing.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseState":4,"purchaseToken":"t2"}""", "")))
        assertEquals(BillingResponseCode.ITEM_NOT_OWNED, codes.poll(5, SECONDS))
        assertFalse(premium())

        // no Play Store under Robolectric: the connection answers -1 at once
        billing.startConnection { codes.put(it) }
        // poll without a timeout returns null when the queue is empty, so the -1 must already be
        // queued when startConnection returns.
        assertEquals(-1, codes.poll())
    }

    @Test
    fun chartMarkerShowsTheEntryValue() {
        val marker = ChartMarkerView(app, R.layout.followerpluskf_chart_marker)
        marker.refreshContent(Entry(3f, 42f), null)
        assertEquals("42.0", marker.findViewById<TextView>(R.id.followerpluskf_tvContent).text.toString())
        // The offset lifts the marker by its full height, so it is drawn above the touched point.
        assertEquals(-marker.height.toFloat(), marker.getOffset().y)
    }
}
