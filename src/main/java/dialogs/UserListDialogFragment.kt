package dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.MainViewModel
import com.melvibex.app.R
import com.melvibex.app.view.adapters.UserListAdapter
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

/** Home's user lists as a dialog; a user closes it and opens their profile through navController. */
class UserListDialogFragment : DialogFragment() {
    private var users: List<EngagedUserWithMetadataModel> = emptyList()
    private var navController: NavController? = null

    companion object {
        /** A null list shows no users. The profile the dialog opens has its own viewModel, so viewModel is not kept. */
        fun newInstance(list: List<EngagedUserWithMetadataModel>?, navController: NavController, @Suppress("UNUSED_PARAMETER") viewModel: MainViewModel) =
            UserListDialogFragment().apply {
                users = list ?: emptyList()
                this.navController = navController
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.followerpluskf_fragment_user_list, container, false) as RecyclerView
        root.adapter = UserListAdapter(users, false) {
            dismiss()
            navController?.navigate(R.id.followerpluskf_userProfileFragment, bundleOf("userMetadata" to it))
        }
        return root
    }
}
