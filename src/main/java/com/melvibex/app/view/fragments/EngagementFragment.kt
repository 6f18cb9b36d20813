/*
 * Shows a grouped menu of engagement reports and, when one is picked, loads that report's users
 * from the view model and navigates to a shared user-list screen with them. onCreateView builds
 * four menu groups whose items each carry an EngagementMode. The adapter's click callback records
 * the mode, then runs navigateForMode either directly or through a purchase dialog, depending on a
 * stored boolean preference. navigateForMode maps each mode to one view-model LiveData and one
 * open handler. Handlers that receive other model types first convert them to
 * EngagedUserWithMetadataModel, so every navigation passes the same list type under the "userList"
 * key.
 */
package com.melvibex.app.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.stories.BaseFragment
import app.stories.PurchaseDialogFragment
import b4.EngagementMode
import com.melvibex.app.R
import com.melvibex.app.models.MenuItemModel
import com.melvibex.app.models.MenuParentItemModel
import com.melvibex.asdk.database.models.EngagedUserBookmarkedWithMetadataModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.database.models.MediaDeletedUserModel
import com.melvibex.asdk.models.LeastInteractedFollowersResponseModel
import g4.MenuAdapter
import core.AppPrefs
import core.ViewIds

class EngagementFragment : BaseFragment() {
    /**
     * Last mode chosen in the menu, null until the first tap. The purchase dialog's callback reads
     * this field when it fires instead of capturing the tapped value, so a later tap made before
     * that callback runs changes which report opens.
     */
    var mode: EngagementMode? = null

    /**
     * Picks the LiveData for the mode and registers an observer whose callback navigates on each
     * emission, including the current value if the LiveData already holds one. A null mode does
     * nothing. Each call adds another observer, and none are removed here.
     */
    private fun navigateForMode(mode: EngagementMode?) {
        when (mode) {
            EngagementMode.MOST_LIKE -> {
                // The observer is bound to this view's lifecycle, so it ends when the screen's view
                // is destroyed.
                viewModel.getMostLikeUsers().observe(viewLifecycleOwner, Observer { users -> openMostLikedUsers(users) })
            }
            EngagementMode.MOST_COMMENT -> {
                viewModel.getMostCommentUsers().observe(viewLifecycleOwner, Observer { users -> openMostCommentedUsers(users) })
            }
            EngagementMode.MOST_LIKE_AND_COMMENT -> {
                viewModel.getMostEngagedUsers().observe(viewLifecycleOwner, Observer { users -> openMostLikedAndCommentedUsers(users) })
            }
            EngagementMode.LEAST_LIKE -> {
                viewModel.getLeastLikeUsers().observe(viewLifecycleOwner, Observer { users -> openLeastLikedUsers(users) })
            }
            EngagementMode.LEAST_COMMENT -> {
                viewModel.getLeastCommentUsers().observe(viewLifecycleOwner, Observer { users -> openLeastCommentedUsers(users) })
            }
            EngagementMode.LEAST_LIKE_AND_COMMENT -> {
                viewModel.getLeastEngagedUsers().observe(viewLifecycleOwner, Observer { users -> openLeastLikedAndCommentedUsers(users) })
            }
            EngagementMode.NO_LIKE_OR_COMMENT -> {
                viewModel.getNoLikeOrCommentUsers().observe(viewLifecycleOwner, Observer { users -> openUsersWithNoLikeOrComment(users) })
            }
            EngagementMode.LIKE_BUT_NO_FOLLOW -> {
                viewModel.getLikeOrCommentButNoFollowUsers().observe(viewLifecycleOwner, Observer { users -> openLikedButNotFollowingUsers(users) })
            }
            EngagementMode.YOU_MOST_LIKE -> {
                viewModel.getYouMostLikedUsers().observe(viewLifecycleOwner, Observer { users -> openUsersYouMostLike(users) })
            }
            EngagementMode.TAG_YOU -> {
                viewModel.getTagYouUsers().observe(viewLifecycleOwner, Observer { users -> openUsersTaggedYou(users) })
            }
            EngagementMode.YOU_LIKE_BUT_NO_FOLLOW -> {
                viewModel.getYouLikedButNoFollowUsers().observe(viewLifecycleOwner, Observer { users -> openUsersYouLikeNotFollowing(users) })
            }
            // This source emits a LeastInteractedFollowersResponseModel rather than a list, so its
            // handler unwraps the users and converts them before navigating.
            EngagementMode.MOST_USERS_IN_TIMELINE -> {
                viewModel.getMostPostsInTimeline().observe(viewLifecycleOwner, Observer { users -> openTimelineTopUsers(users) })
            }
            // Both delete reports emit MediaDeletedUserModel lists, which their handlers convert
            // field by field.
            EngagementMode.LIKE_DELETES -> {
                viewModel.getUsersDeleteLike().observe(viewLifecycleOwner, Observer { users -> openLikeDeletedUsers(users) })
            }
            EngagementMode.COMMENT_DELETES -> {
                viewModel.getUsersDeleteComment().observe(viewLifecycleOwner, Observer { users -> openCommentDeletedUsers(users) })
            }
            EngagementMode.BEST_FRIENDS -> {
                viewModel.getYourBesties().observe(viewLifecycleOwner, Observer { users -> openBestFriendsUsers(users) })
            }
            // Favourites emit bookmarked wrappers, which openFavoriteUsers unpacks into the common
            // list type.
            EngagementMode.YOUR_FAVS -> {
                viewModel.getFavUsers().observe(viewLifecycleOwner, Observer { users -> openFavoriteUsers(users) })
            }
            // The when covers every enum constant plus null, so a newly added mode must get a
            // branch here for the code to compile.
            null -> {}
        }
    }

    /**
     * Passes the list unchanged under "userList". Every handler uses the same action id, so all
     * reports open the same destination and differ only in their bundle arguments.
     */
    private fun openMostLikedUsers(users: List<EngagedUserWithMetadataModel>) {
        // findNavController throws IllegalStateException when no NavController is found, and
        // navigate throws when the action is not valid from the current destination. Those errors,
        // and a bundleOf failure for an unsupported value type, are caught and ignored, so the
        // user stays on this screen.
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openMostCommentedUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Adds "showPostComment" = false. Handlers that omit the key leave it absent from the bundle,
     * so the destination falls back on its own default for it.
     */
    private fun openUsersYouLikeNotFollowing(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users, "showPostComment" to false)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Rebuilds the response's users as EngagedUserWithMetadataModel rows so the list screen
     * receives the same type as every other report.
     */
    private fun openTimelineTopUsers(model: LeastInteractedFollowersResponseModel) {
        val list = ArrayList<EngagedUserWithMetadataModel>()
        val users = model.users
        // A null users list is not treated as an error: the loop is skipped and an empty list is
        // still sent.
        if (users != null) {
            for (userShort in users) {
                // Each row gets fresh metadata and engaged models. Only the id and profile fields
                // are set, so the engaged model's other fields keep whatever the constructor gives
                // them.
                val item = EngagedUserWithMetadataModel(InstaUserMetadataModel(), EngagedUserModel())
                // The engaged-user id takes a non-null Long, so a missing pk becomes 0L there
                // while the metadata id keeps the null. For pk = null the two ids differ: 0 on one
                // side, null on the other.
                item.getEngagedUserModel().setUserId(userShort.pk ?: 0L)
                item.getUserMetadataModel().setUserId(userShort.pk)
                item.getUserMetadataModel().setUserName(userShort.username)
                item.getUserMetadataModel().setFullName(userShort.full_name)
                item.getUserMetadataModel().setPrivate(userShort.is_private)
                item.getUserMetadataModel().setVerified(userShort.is_verified)
                item.getUserMetadataModel().setProfilePictureUrl(userShort.profile_pic_url)
                list.add(item)
            }
        }
        try {
            val bundle = bundleOf("userList" to list, "showPostComment" to false)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Same field mapping as openTimelineTopUsers, but read through MediaDeletedUserModel getters.
     * An empty input still navigates, with an empty list.
     */
    private fun openLikeDeletedUsers(users: List<MediaDeletedUserModel>) {
        val list = ArrayList<EngagedUserWithMetadataModel>()
        for (model in users) {
            val item = EngagedUserWithMetadataModel(InstaUserMetadataModel(), EngagedUserModel())
            // As above, a null user id is stored as 0L in the engaged model but as null in the
            // metadata.
            item.getEngagedUserModel().setUserId(model.getUserId() ?: 0L)
            item.getUserMetadataModel().setUserId(model.getUserId())
            item.getUserMetadataModel().setUserName(model.getUserName())
            item.getUserMetadataModel().setFullName(model.getFullName())
            item.getUserMetadataModel().setPrivate(model.isPrivate())
            item.getUserMetadataModel().setVerified(model.isVerified())
            item.getUserMetadataModel().setProfilePictureUrl(model.getProfilePictureUrl())
            list.add(item)
        }
        try {
            val bundle = bundleOf("userList" to list, "showPostComment" to false)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Same steps as openLikeDeletedUsers; only the LiveData that feeds it differs.
     */
    private fun openCommentDeletedUsers(users: List<MediaDeletedUserModel>) {
        val list = ArrayList<EngagedUserWithMetadataModel>()
        for (model in users) {
            val item = EngagedUserWithMetadataModel(InstaUserMetadataModel(), EngagedUserModel())
            item.getEngagedUserModel().setUserId(model.getUserId() ?: 0L)
            item.getUserMetadataModel().setUserId(model.getUserId())
            item.getUserMetadataModel().setUserName(model.getUserName())
            item.getUserMetadataModel().setFullName(model.getFullName())
            item.getUserMetadataModel().setPrivate(model.isPrivate())
            item.getUserMetadataModel().setVerified(model.isVerified())
            item.getUserMetadataModel().setProfilePictureUrl(model.getProfilePictureUrl())
            list.add(item)
        }
        try {
            val bundle = bundleOf("userList" to list, "showPostComment" to false)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openBestFriendsUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Unwraps bookmarked entries. A null metadata or engaged part is replaced by a blank instance,
     * so each bookmark still yields exactly one row. Unlike the other converters, this one does
     * not set showPostComment.
     */
    private fun openFavoriteUsers(items: List<EngagedUserBookmarkedWithMetadataModel>) {
        val list = ArrayList<EngagedUserWithMetadataModel>()
        for (it in items) {
            val userMetadata = it.getUserMetadataModel() ?: InstaUserMetadataModel()
            val engagedUser = it.getEngagedUserModel() ?: EngagedUserModel()
            list.add(EngagedUserWithMetadataModel(userMetadata, engagedUser))
        }
        try {
            val bundle = bundleOf("userList" to list)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openMostLikedAndCommentedUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openLeastLikedUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openLeastCommentedUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openLeastLikedAndCommentedUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openUsersWithNoLikeOrComment(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openLikedButNotFollowingUsers(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Like the other "you" reports and the converted reports, this sends showPostComment = false
     * along with the list.
     */
    private fun openUsersYouMostLike(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users, "showPostComment" to false)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    private fun openUsersTaggedYou(users: List<EngagedUserWithMetadataModel>) {
        try {
            val bundle = bundleOf("userList" to users)
            findNavController().navigate(R.id.followerpluskf_action_engagementFragment_to_engagementUserListFragment, bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * When cachedView is non-null, it is returned at once, which skips inflation, menu building
     * and adapter setup. The menu and click handling below therefore run only on a build with no
     * cached view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (cachedView != null) return cachedView
        val root = inflater.inflate(R.layout.followerpluskf_fragment_engagement, container, false)
        runWhenReady { }

        // Groups and items are added in display order. Each MenuItemModel pairs a localized label
        // with the EngagementMode that the adapter later hands back to the click callback.
        val parents = ArrayList<MenuParentItemModel>()

        val menu1 = MenuParentItemModel()
        menu1.setTitle(getString(R.string.followerpluskf_followers_title_best_followers))
        menu1.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_most_liked), EngagementMode.MOST_LIKE))
        menu1.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_most_commented), EngagementMode.MOST_COMMENT))
        menu1.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_most_liked_and_commented), EngagementMode.MOST_LIKE_AND_COMMENT))

        val menu2 = MenuParentItemModel()
        menu2.setTitle(getString(R.string.followerpluskf_followers_title_worst_followers))
        menu2.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_least_liked), EngagementMode.LEAST_LIKE))
        menu2.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_least_commented), EngagementMode.LEAST_COMMENT))
        menu2.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_least_liked_and_commented), EngagementMode.LEAST_LIKE_AND_COMMENT))
        menu2.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_no_liked_and_commented), EngagementMode.NO_LIKE_OR_COMMENT))

        val menu3 = MenuParentItemModel()
        menu3.setTitle(getString(R.string.followerpluskf_followers_title_your_interests))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_favorites), EngagementMode.YOUR_FAVS))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_your_best_friends), EngagementMode.BEST_FRIENDS))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_most_liked_users), EngagementMode.YOU_MOST_LIKE))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_like_not_follow), EngagementMode.YOU_LIKE_BUT_NO_FOLLOW))
        // LIKE_BUT_NO_FOLLOW sits in this group next to YOU_LIKE_BUT_NO_FOLLOW. They are separate
        // modes, each backed by its own view-model source and handler.
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_like_or_comment_not_follow_you), EngagementMode.LIKE_BUT_NO_FOLLOW))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_tagged_you), EngagementMode.TAG_YOU))
        menu3.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_most_shown_in_your_timeline), EngagementMode.MOST_USERS_IN_TIMELINE))

        val menu4 = MenuParentItemModel()
        menu4.setTitle(getString(R.string.followerpluskf_followers_title_delete))
        menu4.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_like_delete), EngagementMode.LIKE_DELETES))
        menu4.getMenus().add(MenuItemModel(getString(R.string.followerpluskf_followers_title_comment_delete), EngagementMode.COMMENT_DELETES))

        // This add order sets the order of the sections in the list.
        parents.add(menu1)
        parents.add(menu2)
        parents.add(menu3)
        parents.add(menu4)

        // The callback receives the tapped item's mode. It stores the mode before branching so
        // that the deferred dialog path can read it back from the field.
        val adapter = MenuAdapter(parents) {
            this.mode = it
            // Reads a stored boolean. When the key is absent it defaults to false, so the purchase
            // dialog path is taken.
            if (AppPrefs.getInstance().getBoolean("REAPORTSFKISUSERPREMIUM", false)) {
                navigateForMode(it)
            } else {
                // newInstance gets true, an empty first callback and a second callback that calls
                // navigateForMode with the mode field as it stands when the callback runs. The
                // dialog is shown through childFragmentManager with the tag "show".
                PurchaseDialogFragment.newInstance(true, {}, { navigateForMode(this.mode) }).show(childFragmentManager, "show")
            }
        }
        // The recycler view is looked up by the ViewIds id inside the freshly inflated root,
        // before that root is returned.
        root.findViewById<RecyclerView>(ViewIds.menuRecyclerView).adapter = adapter
        return root
    }

    /**
     * Empty override, so no view cache is cleared by this class.
     */
    override fun clearViewCache() {
    }
}
