/*
 * Two LiveData sources fill the same list: the stored history when the view is created, and a new
 * result set on each search action. Each one swaps in a fresh UserListAdapter. Both map their
 * users into EngagedUserWithMetadataModel with an empty engaged part, since the counts are hidden.
 * The save flag passed to adapter decides which list records taps into the history.
 */
package com.melvibex.app.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.stories.BaseFragment
import com.melvibex.app.R
import com.melvibex.app.models.SearchHistoryEntityModel
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.app.view.adapters.UserListAdapter
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel

/**
 * Searches users by the typed keyword (on the keyboard's search action). Before a search the list
 * shows the users opened from earlier searches; a user opened from a search is added to them.
 */
class SearchFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.followerpluskf_fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.followerpluskf_searchResults)
        // Whichever observer fires last sets the adapter, so a later history emission replaces
        // search results that are on screen.
        viewModel.getSearchHistoryList().observe(viewLifecycleOwner) { history ->
            list.adapter = adapter(history.orEmpty().map { user(it.pk, it.username, it.full_name, it.profile_pic_url) }, false)
        }
        // Each search action adds one more observer on a new LiveData, and all of them are tied to
        // the view's lifecycle.
        view.findViewById<EditText>(R.id.followerpluskf_searchInput).setOnEditorActionListener { input, _, _ ->
            viewModel.searchUsers(input.text.toString()).observe(viewLifecycleOwner) { result ->
                list.adapter = adapter(result?.users.orEmpty().map { user(it.pk, it.username, it.full_name, it.profile_pic_url) }, true)
            }
            // Returning true consumes every editor action id, not only search.
            true
        }
    }

    private fun user(pk: Long?, userName: String?, fullName: String?, picture: String?) = EngagedUserWithMetadataModel(
        InstaUserMetadataModel().apply {
            // userId holds the searched user's pk, and the profile screen receives it inside
            // "userMetadata".
            userId = pk
            this.userName = userName
            this.fullName = fullName
            profilePictureUrl = picture
        },
        EngagedUserModel()
    )

    /** A tap opens the user's profile, and first saves them to the history when save is set. */
    private fun adapter(users: List<EngagedUserWithMetadataModel>, save: Boolean) = UserListAdapter(users, false) {
        if (save) {
            // The entry is tied to the signed-in account's Instagram id; with nobody signed in,
            // its userId is null.
            viewModel.saveUserSearchHistory(
                SearchHistoryEntityModel(null, BaseActivity.currentUser?.userId, it.userId, it.userName, it.fullName, it.profilePictureUrl)
            )
        }
        findNavController().navigate(R.id.followerpluskf_userProfileFragment, bundleOf("userMetadata" to it))
    }
}
