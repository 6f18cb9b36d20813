package app.billing

import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.AppStartTest.Companion.dialogView
import com.melvibex.app.AppStartTest.Companion.storedSession
import com.melvibex.app.AppStartTest.Companion.waitFor
import com.melvibex.app.R
import com.melvibex.app.view.activities.MainActivity
import com.melvibex.asdk.database.models.AppUserModel
import instagram.InstagramStandIn
import org.junit.AfterClass
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Without the premium flag, home's premium lists and the engagement menu open the purchase dialog. */
@RunWith(RobolectricTestRunner::class)
class PurchaseEntryTest {
    companion object {
        private val standIn = InstagramStandIn()

        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            System.setProperty("instagram.api.url", standIn.start())
        }

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()
    }

    private fun home() = storedSession(AppUserModel().apply { uid = 1; userId = 100; cookie = standIn.cookie }).get()

    private fun purchaseDialogShown(activity: MainActivity) =
        assertNotNull(dialogView(activity, "show").findViewById<View>(R.id.button_purchase))

    @Test
    fun homePremiumButtonOpensPurchaseDialog() {
        val activity = home()
        activity.findViewById<RelativeLayout>(R.id.followerpluskf_blockedFollowersButton).performClick()
        purchaseDialogShown(activity)
    }

    @Test
    fun engagementMenuOpensPurchaseDialog() {
        val activity = home()
        activity.findViewById<Button>(R.id.followerpluskf_engagementTab).performClick()
        // The menu fills after the tab opens, so the test waits for more than one row. Row 0 is
        // always a section title, and row 1 is the first entry.
        waitFor { (activity.findViewById<RecyclerView>(R.id.followerpluskf_menuRecyclerView)?.childCount ?: 0) > 1 }
        activity.findViewById<RecyclerView>(R.id.followerpluskf_menuRecyclerView).getChildAt(1).performClick()
        purchaseDialogShown(activity)
    }
}
