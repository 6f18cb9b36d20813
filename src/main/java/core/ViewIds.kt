/*
 * Gathers the resource ids of the views the screens use into one object, so code names a view
 * briefly, such as progressBar, instead of by its full generated id. Each value is an Int read
 * from the generated R.id class when ViewIds is first accessed. Every id carries the
 * followerpluskf_ prefix, as the dialog's layout and ids in this program also do.
 */
package core

import com.melvibex.app.R

/**
 * The view ids that the screens look up.
 */
object ViewIds {
    /**
     * These are plain vals, not const. They cannot be used where Kotlin needs a compile-time
     * constant, such as annotation arguments.
     */
    val addUserButton = R.id.followerpluskf_addUserButton
    val blockFollowerCountText = R.id.followerpluskf_blockFollowerCountText
    val blockedFollowersButton = R.id.followerpluskf_blockedFollowersButton
    val closedAccountsCountText = R.id.followerpluskf_closedAccountsCountText
    val commentsButton = R.id.followerpluskf_commentsButton
    val downloadLayout = R.id.followerpluskf_downloadLayout
    val emptyLayout = R.id.followerpluskf_emptyLayout
    val followerCountText = R.id.followerpluskf_followerCountText
    val followerNotFollowCountText = R.id.followerpluskf_followerNotFollowCountText
    val followersButton = R.id.followerpluskf_followersButton
    val followingCountText = R.id.followerpluskf_followingCountText
    val followingNotFollowCountText = R.id.followerpluskf_followingNotFollowCountText
    val fullNameText = R.id.followerpluskf_fullNameText
    val ghostFollowersButton = R.id.followerpluskf_ghostFollowersButton
    val likesButton = R.id.followerpluskf_likesButton
    val lostFollowerCountText = R.id.followerpluskf_lostFollowerCountText
    val lostFollowersButton = R.id.followerpluskf_lostFollowersButton
    val menuRecyclerView = R.id.followerpluskf_menuRecyclerView
    val mostViewedButton = R.id.followerpluskf_mostViewedButton
    val newFollowerCountText = R.id.followerpluskf_newFollowerCountText
    val newFollowersButton = R.id.followerpluskf_newFollowersButton
    val noStoriesLayout = R.id.followerpluskf_noStoriesLayout
    val notFollowingBackButton = R.id.followerpluskf_notFollowingBackButton
    val profilePhoto = R.id.followerpluskf_profilePhoto
    /**
     * An id only finds a view in a layout that declares it; findViewById returns null otherwise.
     */
    val progressBar = R.id.followerpluskf_progressBar
    val refreshButton = R.id.followerpluskf_refreshButton
    val searchButton = R.id.followerpluskf_searchButton
    val secretAdmirersButton = R.id.followerpluskf_secretAdmirersButton
    val settingsButton = R.id.followerpluskf_settingsButton
    val stalkersButton = R.id.followerpluskf_stalkersButton
    val storiesProgressLayout = R.id.followerpluskf_storiesProgressLayout
    val storiesRecyclerView = R.id.followerpluskf_storiesRecyclerView
    val storyItemsList = R.id.followerpluskf_storyItemsList
    val swipeRefreshLayout = R.id.followerpluskf_swipeRefreshLayout
    val userNameText = R.id.followerpluskf_userNameText
}
