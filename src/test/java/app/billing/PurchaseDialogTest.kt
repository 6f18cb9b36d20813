/*
 * Shows PurchaseDialogFragment in a bare FragmentActivity and drives it by clicks. It checks the
 * pager and plan views and plan selection by background colour. It checks that a purchase attempt
 * leaves the dialog open and the premium flag unset. It also checks that the terms and privacy
 * labels open PrivacyPolicyDialog children with the matching text.
 */
package app.billing

import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import app.stories.PrivacyPolicyDialog
import app.stories.PurchaseDialogFragment
import com.melvibex.app.R
import core.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PurchaseDialogTest {

    /**
     * Runs the main looper's queued work so fragment transactions and posted callbacks finish
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): PurchaseDialogFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = PurchaseDialogFragment.newInstance(true, {}, {}) as PurchaseDialogFragment
        dialog.show(activity.supportFragmentManager, "purchase")
        idle()
        return dialog
    }

    /**
     * Plan views show their state through a GradientDrawable fill. Any plan view without a solid
     * GradientDrawable background makes this cast or the !! fail.
     */
    private fun color(view: View) = (view.background as GradientDrawable).color!!.defaultColor

    @Test
    fun showsPagesAndPlansAndStaysUnpaidWithoutPlayStore() {
        val dialog = open()
        val view = dialog.requireView()
        assertEquals(5, view.findViewById<ViewPager2>(R.id.followerpluskf_pager).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.view_display).visibility)
        val year = view.findViewById<View>(R.id.view_year)
        val week = view.findViewById<View>(R.id.view_week)
        // The year plan's colour on opening is taken as the selected colour. Tapping week must
        // select plan 0, move that colour to week and give year a different one.
        val active = color(year)

        week.performClick()
        assertEquals(0, dialog.selectedPlan)
        assertEquals(active, color(week))
        assertTrue(active != color(year))

        view.findViewById<View>(R.id.button_purchase).performClick()
        idle()
        // Robolectric has no Play Store, so no purchase completes; the dialog stays added and the
        // flag stays false.
        assertTrue(dialog.isAdded)
        assertFalse(AppPrefs.getInstance().getBoolean("REAPORTSFKISUSERPREMIUM", false))
    }

    @Test
    fun termsAndPrivacyOpen() {
        val dialog = open()
        for ((label, tag, text) in listOf(
            Triple(R.id.label_terms, "terms", R.string.followerpluskf_terms_text),
            Triple(R.id.label_privacy, "privacy", R.string.followerpluskf_privacy_text)
        )) {
            dialog.requireView().findViewById<View>(label).performClick()
            idle()
            // Each label shows its dialog in the purchase dialog's child fragment manager under
            // the given tag, with the string as the message.
            val shown = dialog.childFragmentManager.findFragmentByTag(tag) as PrivacyPolicyDialog
            assertTrue(shown.requireDialog().isShowing)
            assertEquals(dialog.getString(text), shown.requireDialog().findViewById<TextView>(android.R.id.message).text.toString())
        }
    }
}
