/*
 * Shows one text row per stored account, plus add and sign-out buttons, and every tap dismisses
 * the dialog before acting. The two callbacks are plain fields set only by newInstance. A fragment
 * the system recreates, for example after rotation, keeps the empty defaults, so its taps only
 * close the dialog.
 */
package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.database.models.AppUserModel

/** Lists the stored accounts: a tap picks one (onSelect), the button adds one (onAdd). */
class UserChangeDialogFragment : DialogFragment() {

    private var onAdd: () -> Unit = {}
    private var onSelect: (AppUserModel?) -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.followerpluskf_dialog_user_change, container, false)
        val list = root.findViewById<LinearLayout>(R.id.followerpluskf_accountList)
        // Rows follow the order that getStoredUsers returns. With no stored users, only the
        // buttons show.
        for (user in BaseActivity.getStoredUsers()) {
            val row = TextView(requireContext())
            row.text = user.userName
            // Padding is in raw pixels, not dp.
            row.setPadding(0, 24, 0, 24)
            row.setOnClickListener {
                dismiss()
                onSelect(user)
            }
            list.addView(row)
        }
        root.findViewById<Button>(R.id.followerpluskf_addAccountButton).setOnClickListener {
            dismiss()
            onAdd()
        }
        root.findViewById<Button>(R.id.followerpluskf_signOutButton).setOnClickListener {
            // The host activity must be a BaseActivity, or the cast throws.
            dismiss()
            (requireActivity() as BaseActivity).logout()
        }
        return root
    }

    companion object {
        fun newInstance(onAdd: () -> Unit, onSelect: (AppUserModel?) -> Unit) =
            UserChangeDialogFragment().apply {
                this.onAdd = onAdd
                this.onSelect = onSelect
            }
    }
}
