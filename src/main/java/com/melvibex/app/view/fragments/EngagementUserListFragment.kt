package com.melvibex.app.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.R
import com.melvibex.app.view.adapters.UserListAdapter
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel

/**
 * The list screen of home's and the engagement menu's lists: arguments "userList" (the users; a
 * missing list shows none) and "showPostComment" (show each user's likes and comments, default true).
 * A user opens their profile.
 */
class EngagementUserListFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.followerpluskf_fragment_user_list, container, false) as RecyclerView
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val users = requireArguments().getSerializable("userList") as? List<EngagedUserWithMetadataModel> ?: emptyList()
        root.adapter = UserListAdapter(users, requireArguments().getBoolean("showPostComment", true)) {
            findNavController().navigate(R.id.followerpluskf_userProfileFragment, bundleOf("userMetadata" to it))
        }
        return root
    }
}
