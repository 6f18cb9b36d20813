/*
 * Builds the home dashboard once and returns the same view afterwards: account header, story tray,
 * stat counts, and buttons that open user lists or navigate. Data arrive as viewModel LiveData
 * observed with the activity as owner, so these observers outlive any one view. The shared
 * BaseActivity.refreshRunning flag ties the pieces together. The profile observer sets it true
 * when it enqueues a follower refresh worker and false when that work ends, and every false
 * reloads the dashboard counts. Several lists depend on a premium preference flag that is read at
 * click time; without it a purchase dialog opens instead.
 */
package com.melvibex.app.view.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.melvibex.app.R
import com.melvibex.app.models.FollowerDataItemModel
import com.melvibex.app.storyviewer.StoryViewActivity
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.app.view.activities.MainActivity
import com.melvibex.app.view.activities.SettingsActivity
import com.melvibex.app.workmanager.QuickFollowerRefreshWorkManager
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import com.melvibex.asdk.database.models.StalkerCandidateWithMetadataModel
import com.melvibex.asdk.database.models.UserDashboardDetailView
import com.melvibex.asdk.models.FriendDetailResponseModel
import com.melvibex.asdk.models.StoryUserListResponseModel
import com.melvibex.asdk.models.UserResponseModel
import com.melvibex.asdk.models.UserShort
import com.melvibex.asdk.models.UserStoryResponseModel
import de.hdodenhof.circleimageview.CircleImageView
import adapters.StoriesAdapter
import app.stories.BaseFragment
import core.AppPrefs
import core.ViewIds
import app.stories.LoginDialogFragment
import app.stories.PurchaseDialogFragment
import dialogs.UserChangeDialogFragment
import dialogs.UserListDialogFragment
import events.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import story.StoryItem
import story.StoryUser
import utils.dpToPx
import utils.loadImage
import utils.loadResizedImage

class HomeNewFragment : BaseFragment() {

    /**
     * Last dashboard stats received. It stays null until the first stats arrive, and the purchase
     * callbacks read it to fill in the blocked count.
     */
    private var dashboard: UserDashboardDetailView? = null

    /**
     * These three items are written with the media, like and comment totals in
     * setDashboardFromResponse.
     */
    private val mediaCountItem = FollowerDataItemModel()
    private val likeCountItem = FollowerDataItemModel()
    private val commentCountItem = FollowerDataItemModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Once the view is built it is returned as is. Every observer and listener below is
        // therefore registered only on the first call, and all of them keep using this same root.
        if (cachedView != null) {
            return cachedView
        }
        val root = inflater.inflate(
            R.layout.followerpluskf_fragment_home_new,
            container,
            false
        )

        // Each connected emission asks for the current user. A null answer logs out and shows a
        // toast, guarded by isAdded because requireActivity throws once the fragment is detached.
        // A disconnected emission only shows the no-internet toast.
        networkState.observe(
            requireActivity()
        ) { isConnected: Boolean ->
            if (isConnected) {
                viewModel.getCurrentUser()
                    .observe(
                        requireActivity()
                    ) { userDto: UserResponseModel? ->
                        if (userDto == null) {
                            if (isAdded) {
                                (requireActivity() as BaseActivity).logout()
                                Toast.makeText(
                                    requireContext(),
                                    this.getString(R.string.followerpluskf_user_automatically_logout),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    }
            } else {
                Toast.makeText(
                    requireContext(),
                    this.getString(R.string.followerpluskf_internet_not_available),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Emits false when a follower refresh finishes (see the worker observer below), so the
        // counts reload after new data land. True emissions do nothing.
        BaseActivity.refreshRunning.observe(
            requireActivity()
        ) { isRunning ->
            if (!isRunning) {
                updateDashboard(root)
                loadProfile(root)
            }
        }

        // Declared outside the observer, so it gathers the tray users from every emission of the
        // story list for this view.
        val list: ArrayList<UserShort> = ArrayList<UserShort>()

        viewModel.getStoryUserList().observe(
            requireActivity()
        ) { storyUserListResponseModel: StoryUserListResponseModel? ->
            if (storyUserListResponseModel != null) {
                val trays = storyUserListResponseModel.tray
                if (trays != null) {
                    for (tray in trays) {
                        // Trays without a user are skipped, so no null entry reaches the adapter
                        // from here.
                        val trayUser = tray.user ?: continue
                        list.add(trayUser)
                    }
                }
                // The spinner is hidden whatever the result, before the code chooses between the
                // list and the empty message.
                root.findViewById<RelativeLayout>(ViewIds.storiesProgressLayout).visibility = View.GONE
                if (list.isNotEmpty()) {
                    // A tap fetches that user's stories and opens the viewer once they arrive.
                    val recyclerAdapter = StoriesAdapter(list) { user ->

                        viewModel.getUserStories(user?.pk)
                            .observe(
                                requireActivity()
                            ) { userStoryResponseModel: UserStoryResponseModel? ->
                                val storyItems = userStoryResponseModel?.items?.map { item ->
                                    val mediaUrl = if (item.media_type == 1) {

                                        // A media_type of 1 takes the first image candidate; any
                                        // other value takes the first video version. If either is
                                        // missing, mediaUrl is null and the !! below throws.
                                        item.image_versions2?.candidates?.firstOrNull()?.url

                                    } else {

                                        item.video_versions?.firstOrNull()?.url

                                    }

                                    // taken_at must also be present, or its !! throws.
                                    StoryItem(
                                        mediaUrl!!,
                                        item.taken_at!!
                                    )
                                } ?: return@observe

                                // A failed request or a reply without items opens nothing. The
                                // tapped user and its profile picture must be non-null, or this throws.
                                val storyUser = StoryUser(
                                    user?.username!!,
                                    user.profile_pic_url!!,
                                    ArrayList(storyItems)
                                )

                                // StoryUser travels as an extra, so it must be Parcelable or
                                // Serializable for putExtra to accept it. The key is a plain
                                // string that the viewer has to match.
                                val intent = Intent(
                                    requireContext(),
                                    StoryViewActivity::class.java
                                )

                                intent.putExtra(
                                    "EXTRA_STORY_USER",
                                    storyUser
                                )

                                startActivity(intent)
                            }
                    }

                    val recyclerView = root.findViewById<RecyclerView>(ViewIds.storiesRecyclerView)
                    // The adapter is attached, and the recycler made visible, only when there is
                    // at least one user.
                    recyclerView.adapter = recyclerAdapter
                    recyclerView.visibility = View.VISIBLE
                } else {
                    // An empty tray list shows the no-stories layout and leaves the recycler as
                    // the layout defines it.
                    root.findViewById<RelativeLayout>(ViewIds.noStoriesLayout).visibility = View.VISIBLE
                }
            }
        }

        // When unfollows are reported, the friend detail is requested again, and the attached
        // observer ignores the result.
        EventBus.subscribe(
            "UnfollowUsersEvent",
            requireActivity()
        ) {
            viewModel.getFriendDetail(
                BaseActivity.currentUser?.userId
            )
                .observe(
                    requireActivity()
                ) { }
        }

        // A second connectivity observer fills the header from the current user's friend detail
        // and decides whether to start a follower refresh.
        networkState.observe(
            requireActivity()
        ) { isConnected: Boolean ->
            if (isConnected) {
                viewModel.getFriendDetail(
                    BaseActivity.currentUser?.userId
                )
                    .observe(
                        requireActivity()
                    ) { user: FriendDetailResponseModel? ->
                        val profilePhoto = root.findViewById<CircleImageView>(ViewIds.profilePhoto)
                        // Both loads target the same view. The second asks for the image sized to
                        // 40 dp converted to pixels.
                        profilePhoto.loadImage(
                            user?.user?.profile_pic_url
                        )

                        profilePhoto.loadResizedImage(
                            user?.user?.profile_pic_url,
                            dpToPx(40f, requireContext())
                        )

                        val fullNameTextView =
                            root.findViewById<TextView>(ViewIds.fullNameText)
                        fullNameTextView.text = user?.user?.full_name

                        val userNameTextView =
                            root.findViewById<TextView>(ViewIds.userNameText)
                        userNameTextView.text = user?.user?.username

                        val followerCountTextView =
                            root.findViewById<TextView>(ViewIds.followerCountText)
                        followerCountTextView.text = user?.user?.follower_count.toString()

                        val followingCountTextView =
                            root.findViewById<TextView>(ViewIds.followingCountText)
                        followingCountTextView.text = user?.user?.following_count.toString()

                        // A fetched profile is copied into the current user and written back
                        // through updateAppUser. A failed request (null) leaves the current user
                        // as it is.
                        if (user?.user != null) {
                            BaseActivity.currentUser?.setFullName(user.user?.full_name)
                            BaseActivity.currentUser?.setProfilePictureUrl(user.user?.profile_pic_url)
                            BaseActivity.currentUser?.setUserName(user.user?.username)
                            BaseActivity.currentUser
                                ?.let { currentUser -> viewModel.updateAppUser(currentUser) }
                        }

                        // A failed request counts as 0 followers, which can never pass the check
                        // below.
                        val followerCount = user?.user?.follower_count ?: 0
                        // A value of -1 means no count has been stored yet.
                        val oldCount = AppPrefs.getInstance().getInt(
                            "LastFetchedFollowerCountKey",
                            -1
                        )


                        // Runs only when nothing is refreshing. A null flag value also fails,
                        // because null == false is false.
                        if (isAdded && BaseActivity.refreshRunning.value == false) {
                            // Worked case: a stored 500 and a fetched 520 give a diff of 20 and
                            // start the worker. A stored -1 (first run) or 0, a drop to 480, or a
                            // fetch of 1000 or more starts nothing.
                            if (oldCount > 0 && followerCount > oldCount && followerCount < 1000) {
                                val diff = followerCount - oldCount
                                // The worker waits until some network is connected.
                                val constraints = Constraints.Builder()
                                    .setRequiredNetworkType(
                                        NetworkType.CONNECTED
                                    ).build()
                                // Tagged so the work can be found or cancelled by tag. The
                                // follower gain is passed in as userDiffCount.
                                val workRequest =
                                    OneTimeWorkRequestBuilder<QuickFollowerRefreshWorkManager>()
                                        .setConstraints(
                                            constraints
                                        )
                                        .addTag("AllWorkers")
                                        .addTag("MainDataWorkers")
                                        .setInputData(
                                            Data.Builder()
                                                .putInt("userDiffCount", diff)
                                                .build()
                                        )
                                        .build()
                                WorkManager.getInstance(requireContext())
                                    .enqueue(workRequest)

                                // Marked as running right after enqueueing, so later profile
                                // emissions skip the block above until the flag is cleared.
                                BaseActivity.refreshRunning.postValue(true)
                                // Only terminal states clear the flag; ENQUEUED, RUNNING or
                                // BLOCKED keep it true. Clearing it fires the dashboard reload
                                // observer at the top.
                                WorkManager.getInstance(requireContext())
                                    .getWorkInfoByIdLiveData(workRequest.id)
                                    .observe(
                                        requireActivity()
                                    ) { workInfo ->
                                        if (workInfo != null
                                            && (workInfo.state == WorkInfo.State.SUCCEEDED
                                                    || workInfo.state == WorkInfo.State.FAILED
                                                    || workInfo.state == WorkInfo.State.CANCELLED)
                                        ) {
                                            BaseActivity.refreshRunning.postValue(false)
                                        }
                                    }
                            }
                        }

                        // Stored after the comparison, so the next emission compares against this
                        // fetch. A failed request or a missing count leaves the old value in
                        // place.
                        if (user != null) {
                            user.user?.follower_count?.let {
                                AppPrefs.getInstance().putInt(
                                    "LastFetchedFollowerCountKey",
                                    it
                                )
                            }
                        }

                    }
            } else {
                Toast.makeText(
                    requireContext(),
                    this.getString(R.string.followerpluskf_internet_not_available),
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // First fill on creation, independent of the refresh flag.
        updateDashboard(root)
        loadProfile(root)

        val refreshButton = root.findViewById<ImageView>(ViewIds.refreshButton)
        // The host must be MainActivity, or the cast throws.
        refreshButton.setOnClickListener { view: View? ->
            (requireActivity() as MainActivity).refreshData()
        }

        val settingsButton = root.findViewById<ImageView>(ViewIds.settingsButton)
        // Opens settings as a separate activity.
        settingsButton.setOnClickListener { view: View? ->
            val intent = Intent(requireContext(), SettingsActivity::class.java)
            startActivity(intent)
        }

        val refreshLayout =
            root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
        // refreshData is called only while attached; the spinner is stopped separately.
        refreshLayout.setOnRefreshListener {
            if (isAdded) {
                (requireActivity() as MainActivity).refreshData()
            }
            // delay takes milliseconds, so the spinner stops about 2 ms later on the main thread,
            // not when the refresh completes.
            GlobalScope.launch {
                delay(2)
                withContext(Dispatchers.Main) {
                    RefreshStopCoroutine(
                        this@HomeNewFragment,
                        root
                    ).run()
                }
            }
        }

        val followersButton = root.findViewById<RelativeLayout>(ViewIds.followersButton)
        // Each tap adds an observer bound to the view lifecycle. Each emission navigates to the
        // engagement list with the users under the key userList.
        followersButton.setOnClickListener { view: View? ->
            viewModel.getMostEngagedUsers().observe(
                viewLifecycleOwner
            ) { users: List<EngagedUserWithMetadataModel>? ->
                try {

                    // bundleOf throws IllegalArgumentException for a value type a Bundle cannot
                    // hold, and navigate throws if the action is not valid from the current
                    // destination. Here both are printed; the likes and comments handlers drop
                    // them silently.
                    val bundle = bundleOf("userList" to users)
                    findNavController().navigate(
                        R.id.action_followerpluskf_homeFragment_to_followerpluskf_engagementUserListFragment,
                        bundle
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        val likesButton = root.findViewById<RelativeLayout>(ViewIds.likesButton)
        likesButton.setOnClickListener { view: View? ->
            viewModel.getMostLikeUsers().observe(
                viewLifecycleOwner
            ) { users: List<EngagedUserWithMetadataModel>? ->
                try {

                    val bundle = bundleOf("userList" to users)
                    findNavController().navigate(
                        R.id.action_followerpluskf_homeFragment_to_followerpluskf_engagementUserListFragment,
                        bundle
                    )
                } catch (e: Exception) {
                }
            }
        }
        val commentsButton = root.findViewById<RelativeLayout>(ViewIds.commentsButton)
        commentsButton.setOnClickListener { view: View? ->
            viewModel.getMostCommentUsers().observe(
                viewLifecycleOwner
            ) { users ->
                try {

                    val bundle = bundleOf("userList" to users)
                    findNavController().navigate(
                        R.id.action_followerpluskf_homeFragment_to_followerpluskf_engagementUserListFragment,
                        bundle
                    )
                } catch (e: Exception) {
                }
            }
        }

        val mostViewedButton = root.findViewById<RelativeLayout>(
            ViewIds.mostViewedButton
        )

        mostViewedButton.setOnClickListener {

            // Most-viewed rows carry only profile fields, so each is wrapped with an empty
            // EngagedUserModel for the shared list screen. A null result sends a null list.
            viewModel.getFollowerMostViewedCount()
                .observe(viewLifecycleOwner) { mostViewedEntities ->
                    val engagedUserList = mostViewedEntities?.map { entity ->
                        val instaUserMetadataModel = InstaUserMetadataModel().apply {
                            this.fullName = entity.fullName
                            this.profilePictureUrl =
                                entity.profilePictureUrl
                            this.userId = entity.userId
                            this.userName = entity.userName
                            this.isPrivate = entity.isPrivate
                            this.isVerified = entity.isVerified
                        }

                        val engageUser = EngagedUserModel()
                        EngagedUserWithMetadataModel(
                            instaUserMetadataModel,
                            engageUser
                        )
                    }
                    try {

                        // Navigation failures are dropped silently here.
                        val bundle = bundleOf("userList" to engagedUserList)
                        findNavController().navigate(
                            R.id.action_followerpluskf_homeFragment_to_followerpluskf_engagementUserListFragment,
                            bundle
                        )
                    } catch (e: Exception) {
                    }
                }
        }

        val searchIcon = root.findViewById<ImageView>(ViewIds.searchButton)
        searchIcon?.setOnClickListener { view: View? ->
            findNavController().navigate(
                R.id.followerpluskf_action_homeFragment_to_searchFragment2
            )
        }

        root.findViewById<RelativeLayout>(ViewIds.newFollowersButton)
            .setOnClickListener {
                checkAndRun {
                    viewModel.getGainedUsers()
                        .observe(requireActivity()) { result ->
                            if (!isStateSaved && isAdded) {
                                val dialog =
                                    UserListDialogFragment.newInstance(
                                        result,
                                        findNavController(),
                                        viewModel
                                    )
                                dialog.show(
                                    childFragmentManager,
                                    "userList"
                                )
                            }
                        }
                }
            }

        root.findViewById<RelativeLayout>(ViewIds.blockedFollowersButton)
            .setOnClickListener {

                // Premium state is read on every tap, so a purchase takes effect on the next click
                // without rebuilding the view.
                if (AppPrefs.getInstance().getBoolean(
                        "REAPORTSFKISUSERPREMIUM", false
                    )
                ) {
                    viewModel.getBlockMeUsers()
                        .observe(
                            requireActivity()
                        ) { result ->
                            if (!isStateSaved && isAdded) {
                                val dialog =
                                    UserListDialogFragment.newInstance(
                                        result,
                                        findNavController(),
                                        viewModel
                                    )
                                dialog.show(
                                    childFragmentManager,
                                    "userList"
                                )
                            }
                        }
                } else {
                    // Not premium: the dialog receives a purchase-result callback and a second
                    // action. The first refreshes the blocked count; the second also refreshes it
                    // and opens the blocked list.
                    PurchaseDialogFragment.newInstance(
                        false,
                        { isPurchased: Boolean ->
                            if (isPurchased && isAdded) {
                                requireActivity().runOnUiThread {
                                    // dashboard is null until stats arrive. In that case the text
                                    // is set to null, which a TextView shows as empty.
                                    root.findViewById<TextView>(ViewIds.blockFollowerCountText)
                                        ?.text = dashboard?.blockFollowerCount?.toString()
                                }
                            }
                        },
                        {
                            requireActivity().runOnUiThread {
                                root.findViewById<TextView>(ViewIds.blockFollowerCountText)
                                    ?.text = dashboard?.blockFollowerCount?.toString()
                            }
                            // Opens the blocked list the same way as the premium branch does.
                            viewModel.getBlockMeUsers()
                                .observe(
                                    requireActivity()
                                ) { result ->
                                    if (!isStateSaved && isAdded) {
                                        val dialog =
                                            UserListDialogFragment.newInstance(
                                                result,
                                                findNavController(),
                                                viewModel
                                            )
                                        dialog.show(
                                            childFragmentManager,
                                            "userList"
                                        )
                                    }
                                }
                        }
                    )
                        .show(childFragmentManager, "show")
                }
            }

        root.findViewById<RelativeLayout>(ViewIds.ghostFollowersButton)
            .setOnClickListener {
                if (AppPrefs.getInstance().getBoolean(
                        "REAPORTSFKISUSERPREMIUM", false
                    )
                ) {
                    viewModel.getNoLikeOrCommentUsers()
                        .observe(
                            requireActivity()
                        ) { result ->
                            if (!isStateSaved && isAdded) {
                                val dialog =
                                    UserListDialogFragment.newInstance(
                                        result,
                                        findNavController(),
                                        viewModel
                                    )
                                dialog.show(
                                    childFragmentManager,
                                    "userList"
                                )
                            }
                        }
                } else {
                    // Both callbacks do nothing, so after buying, the user has to tap again to see
                    // the list.
                    PurchaseDialogFragment.newInstance(
                        false,
                        NoopBooleanCallback,
                        NoopAction
                    )
                        .show(childFragmentManager, "show")
                }
            }

        root.findViewById<RelativeLayout>(ViewIds.lostFollowersButton)
            .setOnClickListener {
                // Lost users carry only metadata, so each gets an empty EngagedUserModel. A null
                // result still opens an empty dialog.
                viewModel.getLostUsers()
                    .observe(
                        requireActivity()
                    ) { lostUsers ->
                        val engagedUserList = ArrayList<EngagedUserWithMetadataModel>()
                        if (lostUsers != null) {
                            for (user in lostUsers) {
                                engagedUserList.add(
                                    EngagedUserWithMetadataModel(
                                        user.userMetadataModel,
                                        EngagedUserModel()
                                    )
                                )
                            }
                        }
                        if (!isStateSaved && isAdded) {
                            val dialog =
                                UserListDialogFragment.newInstance(
                                    engagedUserList,
                                    findNavController(),
                                    viewModel
                                )
                            dialog.show(
                                childFragmentManager,
                                "userList"
                            )
                        }
                    }
            }

        root.findViewById<RelativeLayout>(ViewIds.secretAdmirersButton)
            .setOnClickListener {

                if (AppPrefs.getInstance().getBoolean(
                        "REAPORTSFKISUSERPREMIUM", false
                    )
                ) {
                    viewModel.getLikeOrCommentButNoFollowUsers()
                        .observe(
                            requireActivity()
                        ) { result ->
                            try {
                                // Unlike the other lists, this checks only isStateSaved. Any
                                // failure while creating or showing the dialog is swallowed by the
                                // catch.
                                if (!isStateSaved) {
                                    val dialog =
                                        UserListDialogFragment.newInstance(
                                            result,
                                            findNavController(),
                                            viewModel
                                        )
                                    dialog.show(
                                        childFragmentManager,
                                        "userList"
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                } else {
                    PurchaseDialogFragment.newInstance(
                        false,
                        NoopBooleanCallback,
                        NoopAction
                    )
                        .show(childFragmentManager, "show")
                }
            }


        root.findViewById<RelativeLayout>(ViewIds.notFollowingBackButton)
            .setOnClickListener {
                checkAndRun {
                    viewModel.getFollowingsNotFollowYou()
                        .observe(requireActivity()) { result ->
                            if (!isStateSaved && isAdded) {
                                val dialog =
                                    UserListDialogFragment.newInstance(
                                        result,
                                        findNavController(),
                                        viewModel
                                    )
                                dialog.show(
                                    childFragmentManager,
                                    "userList"
                                )
                            }
                        }
                }
            }


        root.findViewById<RelativeLayout>(ViewIds.stalkersButton)
            .setOnClickListener {

                if (AppPrefs.getInstance().getBoolean(
                        "REAPORTSFKISUSERPREMIUM", false
                    )
                ) {
                    viewModel.getStalkersList()
                        .observe(
                            requireActivity()
                        ) { result ->

                            val engagedUserList =
                                ArrayList<EngagedUserWithMetadataModel>()


                            // Missing metadata or engagement parts are replaced with empty models,
                            // so every row has both. This is the same conversion showStalkers
                            // performs.
                            result?.forEach { item ->

                                val user =
                                    item.userMetadataModel ?: InstaUserMetadataModel()

                                val engagedStalker =
                                    item.engagedUserModel ?: EngagedUserModel()

                                engagedUserList.add(
                                    EngagedUserWithMetadataModel(
                                        user,
                                        engagedStalker
                                    )
                                )
                            }

                            if (!isStateSaved && isAdded) {
                                UserListDialogFragment.newInstance(
                                    engagedUserList,
                                    findNavController(),
                                    viewModel
                                ).show(
                                    childFragmentManager,
                                    "userList"
                                )
                                // Stalkers are marked as seen only after the dialog has been
                                // shown.
                                viewModel.updateStalkersSeen()
                            }
                        }
                } else {

                    PurchaseDialogFragment.newInstance(
                        false,
                        { isPurchased: Boolean ->
                            if (isPurchased && isAdded) {
                                requireActivity().runOnUiThread {
                                    // After a purchase, the list is fetched and shown through
                                    // showStalkers.
                                    viewModel.getStalkersList()
                                        .observe(
                                            requireActivity()
                                        ) { result ->
                                            showStalkers(
                                                result
                                            )
                                        }
                                }
                            }
                        },
                        NoopAction
                    )
                        .show(childFragmentManager, "show")
                }
            }

        // Opens the account switcher.
        root.findViewById<ImageView>(
            ViewIds.addUserButton
        ).setOnClickListener { view: View? ->
            addNewUser()
        }

        // Saved last, so the early return at the top applies only once all the wiring is done.
        cachedView = root
        return root
    }

    override fun onResume() {
        super.onResume()

        // A missing key reads as true, so the first resume with no stored value also restarts the
        // app.
        val isLanguageChange = AppPrefs.getInstance().getBoolean(
            "LanguageChange", true
        )

        // Example: with the key unset, the value reads true. false is stored first, then
        // MainActivity restarts in a cleared task and this activity finishes. Later resumes read
        // false and do nothing.
        if (isLanguageChange && isAdded && activity != null) {
            AppPrefs.getInstance().putBoolean(
                "LanguageChange", false
            )
            val intent = Intent(context, MainActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            activity?.finish()
        }
    }

    /**
     * Takes two callbacks. One opens the login dialog, which recreates the activity afterwards;
     * the other switches to a chosen stored account.
     */
    private fun addNewUser() {
        UserChangeDialogFragment.newInstance(
            {
                LoginDialogFragment.newInstance(
                    viewModel,
                    RecreateActivityCallback(this@HomeNewFragment)
                )
                    .show(childFragmentManager, "login")
            },
            { model: AppUserModel? ->
                if (BaseActivity.currentUser?.userId != model?.userId) {
                    // Picking the current account does nothing. Otherwise the id (as text), uid,
                    // name and cookie are saved, each only when present, before the account
                    // becomes current.
                    model?.userId?.let {
                        AppPrefs.getInstance().putString("CurrentUserInstaId", it.toString())
                    }
                    if (model != null) {
                        AppPrefs.getInstance().putInt("CurrentUserId", model.uid)
                    }
                    model?.userName?.let {
                        AppPrefs.getInstance().putString("CurrentUserName", it)
                    }
                    model?.cookie?.let {
                        AppPrefs.getInstance().putString("instaCookie", it)
                    }
                    BaseActivity.currentUser = model
                    // With a cookie, the session is set and the user loaded. The repository then
                    // refreshes on a background thread and MainActivity is relaunched on the main
                    // thread. Without a cookie, nothing reloads.
                    if (!BaseActivity.currentUser?.cookie.isNullOrEmpty()) {
                        viewModel.setCookieAndLoadUser(BaseActivity.currentUser?.cookie!!)
                            .observe(
                                requireActivity()
                            ) { _: UserResponseModel? ->
                                GlobalScope.launch {
                                    ReaportsSDK.getRepository().refreshCurrentUser()
                                    withContext(Dispatchers.Main) {
                                        LaunchMainActivityCoroutine(
                                            this@HomeNewFragment
                                        ).run()
                                    }
                                }
                            }
                    }
                }
            }
        ).show(childFragmentManager, "userChange")
    }

    /**
     * Same conversion as the premium stalkers handler; used after a purchase.
     */
    private fun showStalkers(stalkerList: List<StalkerCandidateWithMetadataModel>?) {
        val engagedUserList = ArrayList<EngagedUserWithMetadataModel>()

        stalkerList?.forEach { item ->
            val user = item.userMetadataModel ?: InstaUserMetadataModel()
            val engagedStalker = item.engagedUserModel ?: EngagedUserModel()

            engagedUserList.add(
                EngagedUserWithMetadataModel(
                    user,
                    engagedStalker
                )
            )
        }
        if (!isStateSaved && isAdded) {
            val dialog =
                UserListDialogFragment.newInstance(
                    engagedUserList,
                    findNavController(),
                    viewModel
                )
            dialog.show(
                childFragmentManager,
                "userList"
            )
            viewModel.updateStalkersSeen()
        }
    }

    /**
     * Keeps the response for the purchase callbacks and writes every count into the views. If root
     * is null, only the fields change.
     */
    private fun setDashboardFromResponse(
        root: View?,
        res: UserDashboardDetailView
    ) {
        dashboard = res

        // These items receive the totals here.
        mediaCountItem.count = res.totalMediaCount
        likeCountItem.count = res.totalLikeCount
        commentCountItem.count = res.totalCommentCount


        root?.findViewById<TextView>(ViewIds.followingNotFollowCountText)
            ?.text = res.followingNotFollowCount.toString()
        root?.findViewById<TextView>(ViewIds.newFollowerCountText)
            ?.text = res.newFollowerCount.toString()
        root?.findViewById<TextView>(ViewIds.lostFollowerCountText)
            ?.text = res.lostFollowerCount.toString()

        val blockCountTextView = root?.findViewById<TextView>(ViewIds.blockFollowerCountText)

        val isAccountPremium = AppPrefs.getInstance().getBoolean(
            "REAPORTSFKISUSERPREMIUM",
            false
        )

        // Non-premium accounts see ? instead of the blocked count.
        if (isAccountPremium) {
            blockCountTextView?.text = res.blockFollowerCount.toString()
        } else {
            blockCountTextView?.text = "?"
        }
        root?.findViewById<TextView>(ViewIds.closedAccountsCountText)
            ?.text = res.closedAccountsCount.toString()
        root?.findViewById<TextView>(ViewIds.followerNotFollowCountText)
            ?.text = res.followerNotFollow.toString()
    }

    /**
     * Observed with the activity as owner, so every emission repaints the counts.
     */
    private fun updateDashboard(root: View?) {
        viewModel.getDashboardStats()
            .observe(
                requireActivity()
            ) { res ->
                setDashboardFromResponse(
                    root,
                    res
                )
            }
    }

    private fun loadProfile(root: View?) {
    }

    override fun initialize() {
    }
}
