/*
 * Builds an alert dialog from the "type" argument that newInstance stores in the arguments bundle,
 * so the choice survives the fragment being recreated.
 */
package app.stories

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.melvibex.app.R

/** Shows the privacy policy (type 1) or the terms of use (type 2). */
class PrivacyPolicyDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Any type other than 2 shows the privacy policy, including a missing value, which getInt
        // reads as 0.
        val terms = requireArguments().getInt("type") == 2
        return AlertDialog.Builder(requireContext())
            .setTitle(if (terms) R.string.followerpluskf_purchase_dialog_terms else R.string.followerpluskf_purchase_dialog_privacy)
            .setMessage(if (terms) R.string.followerpluskf_terms_text else R.string.followerpluskf_privacy_text)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object FACTORY {
        fun newInstance(type: Int) = PrivacyPolicyDialog().apply { arguments = bundleOf("type" to type) }
    }
}
