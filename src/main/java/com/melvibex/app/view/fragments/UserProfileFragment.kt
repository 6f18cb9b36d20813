package com.melvibex.app.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.stories.BaseFragment
import app.stories.PagerStoryFragment
import com.melvibex.app.R
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.models.FriendshipResponseModel
import events.EventBus
import utils.loadImage

/**
 * A user's profile (argument "userMetadata"): picture, names and counts, follow and unfollow, mark as
 * favourite, and the user's stories (PagerStoryFragment), which the stories button shows.
 */
class UserProfileFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.followerpluskf_fragment_user_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val user = requireArguments().getSerializable("userMetadata") as InstaUserMetadataModel
        view.findViewById<TextView>(R.id.followerpluskf_profileUserName).text = user.userName
        viewModel.getFriendDetail(user.userId).observe(viewLifecycleOwner) { detail ->
            val profile = detail?.user ?: return@observe
            view.findViewById<ImageView>(R.id.followerpluskf_profileImage).loadImage(profile.profile_pic_url)
            view.findViewById<TextView>(R.id.followerpluskf_profileFullName).text = profile.full_name
            view.findViewById<TextView>(R.id.followerpluskf_profileCounts).text =
                getString(R.string.followerpluskf_profile_counts, profile.follower_count ?: 0, profile.following_count ?: 0)
        }
        view.findViewById<View>(R.id.followerpluskf_followButton).setOnClickListener {
            viewModel.followUser(user.userId).observe(viewLifecycleOwner) { onFollowChanged(user.userId, it) }
        }
        view.findViewById<View>(R.id.followerpluskf_unfollowButton).setOnClickListener {
            viewModel.unfollowUser(user.userId).observe(viewLifecycleOwner) { onFollowChanged(user.userId, it) }
        }
        view.findViewById<View>(R.id.followerpluskf_favouriteButton).setOnClickListener {
            viewModel.addFavUser(user.userId)
            it.isEnabled = false
        }
        val pager = PagerStoryFragment.newInstance(user)
        childFragmentManager.beginTransaction().replace(R.id.followerpluskf_storyContainer, pager).commit()
        // The stories can be shown once they have loaded (the pager then has its adapter).
        view.findViewById<View>(R.id.followerpluskf_storiesButton).setOnClickListener {
            if (pager.adapter != null) {
                pager.resumeStory()
                it.visibility = View.GONE
            }
        }
    }

    /** A follow change is stored and announced, so home reloads the account's counts. A failed change does nothing. */
    private fun onFollowChanged(userId: Long?, response: FriendshipResponseModel?) {
        val following = response?.friendship_status?.following ?: return
        viewModel.updateFollowingState(EngagedUserModel().apply {
            this.userId = userId ?: 0L
            isFollowing = following
        })
        EventBus.publish("UnfollowUsersEvent")
    }

    /** The pager hid its stories: offer the stories button again. */
    fun onStoryPaused() {
        view?.findViewById<View>(R.id.followerpluskf_storiesButton)?.visibility = View.VISIBLE
    }
}
