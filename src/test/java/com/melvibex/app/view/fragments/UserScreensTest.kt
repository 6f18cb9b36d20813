package com.melvibex.app.view.fragments

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.stories.PagerStoryFragment
import app.stories.PurchaseDialogFragment
import com.melvibex.app.AppStartTest.Companion.dialogView
import com.melvibex.app.AppStartTest.Companion.waitFor
import com.melvibex.app.R
import com.melvibex.app.view.activities.MainActivity
import com.melvibex.app.view.activities.PostViewActivity
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.InstaUserMetadataModel
import core.AppPrefs
import core.ViewIds
import events.EventBus
import instagram.InstagramStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Home's lists, the engagement menu, user lists and profiles, search, a profile's stories. */
@RunWith(RobolectricTestRunner::class)
class UserScreensTest {
    private val standIn = InstagramStandIn()
    private lateinit var activity: MainActivity
    private val nav get() = (activity.supportFragmentManager.findFragmentById(R.id.followerpluskf_navHost) as NavHostFragment).navController
    /**
     * Throws while the nav host has no primary fragment, so the waits that read it must run only
     * once a screen is up.
     */
    private val screen: Fragment get() = activity.supportFragmentManager.findFragmentById(R.id.followerpluskf_navHost)!!
        .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun setUp() {
        System.setProperty("instagram.api.url", standIn.start())
        AppPrefs.getInstance().putString("instaCookie", standIn.cookie)
        AppPrefs.getInstance().putString("CurrentUserInstaId", "${standIn.accountId}")
        AppPrefs.getInstance().putBoolean("LanguageChange", false)
        ReaportsSDK.init(RuntimeEnvironment.getApplication(), standIn.cookie)
        // Two syncs, and between them changes that every list shows: 105 follows again, 103 leaves, 104
        // blocks the account, a like and a comment are taken back, the account unfollows 106.
        standIn.removeFollower(105)
        sync()
        standIn.addFollower(105)
        standIn.removeFollower(103)
        standIn.setBlocking(104, true)
        standIn.removeLike(900, 101)
        standIn.removeComment(901, 102)
        ReaportsSDK.getRepository().unfollowUserSync(106)
        // The second sync runs after all the changes above, so the lists reflect the differences
        // between the two syncs.
        sync()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Home must be the nav host's current screen before any test clicks.
        waitFor { screen is HomeNewFragment }
    }

    @After
    fun tearDown() = standIn.stop()

    /**
     * Runs the SDK's batch loads one after another, blocking: media, stories, liked and tagged
     * feeds, then followers and followings.
     */
    private fun sync() = runBlocking {
        with(ReaportsSDK.getRepository()) {
            getUserMediaDataOnlyBatch(null)
            getUserStoriesBatch(null)
            getLikedFeedsBatch(null)
            getTaggedFeedsBatch(null)
            getUserFollowersAndFollowingsBatch(null)
        }
    }

    /**
     * Sets only the flag. The tests call it after the first purchase dialog and before opening
     * further premium lists.
     */
    private fun premium() = AppPrefs.getInstance().putBoolean("REAPORTSFKISUSERPREMIUM", true)

    private fun click(id: Int) {
        // Waits until the current screen's view holds the id, so a click issued right after
        // navigation still finds its target.
        waitFor { screen.view?.findViewById<View>(id) != null }
        screen.requireView().findViewById<View>(id).performClick()
    }

    /** Waits for the list's rows and gives the user names. */
    private fun names(list: RecyclerView): List<String> {
        // The fixed 1000 by 5000 measure and layout make the RecyclerView create its rows, which
        // Robolectric never lays out on its own. Only rows that fit that height are read.
        waitFor { list.adapter?.itemCount ?: 0 > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        // Every row layout must contain a followerpluskf_userName TextView.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.followerpluskf_userName).text.toString() }
    }

    /** The list screen the last click opened: its user names, then back. */
    private fun listScreen(): List<String> {
        waitFor { screen is EngagementUserListFragment && screen.view != null }
        // Pops the list screen, so the next click starts from the screen that opened it.
        return names(screen.requireView() as RecyclerView).also { nav.popBackStack() }
    }

    /** The user list dialog the last click opened: its user names, then closed. */
    private fun listDialog(): List<String> = names(dialogView(activity, "userList") as RecyclerView).also {
        (screen.childFragmentManager.findFragmentByTag("userList") as DialogFragment).dismiss()
        // Ends the dismissal now, so dialogView in the next listDialog cannot find the old
        // "userList" dialog.
        screen.childFragmentManager.executePendingTransactions()
    }

    @Test
    fun homeListsOpenWithUsers() {
        // Without premium, this list opens the purchase dialog in the home screen's child manager
        // under "show".
        click(ViewIds.blockedFollowersButton)
        waitFor { screen.childFragmentManager.findFragmentByTag("show") is PurchaseDialogFragment }
        premium()
        // These four buttons open list screens; the buttons that follow open list dialogs.
        for (button in listOf(ViewIds.followersButton, ViewIds.likesButton, ViewIds.commentsButton, ViewIds.mostViewedButton)) {
            click(button)
            assertTrue(listScreen().isNotEmpty())
        }
        val dialogs = listOf(ViewIds.newFollowersButton, ViewIds.lostFollowersButton, ViewIds.blockedFollowersButton,
            ViewIds.ghostFollowersButton, ViewIds.secretAdmirersButton, ViewIds.notFollowingBackButton, ViewIds.stalkersButton)
            .map { click(it); listDialog() }
        // The names follow the button order above, and one user can head several lists.
        assertEquals(listOf("eva.p", "cara.l", "dan.o", "eva.p", "cara.l", "cara.l", "cara.l"), dialogs.map { it.first() })
    }

    private fun menu(): RecyclerView {
        waitFor { screen is EngagementFragment && screen.view != null }
        return screen.requireView().findViewById(ViewIds.menuRecyclerView)
    }

    /** Clicks the engagement menu's row at that position (section titles are rows too). */
    private fun clickMenuRow(position: Int) {
        // Binds an entry-type holder directly, so an entry that is off screen can be clicked
        // without scrolling. A title position would bind without a click listener, and the click
        // would do nothing.
        val holder = menu().adapter!!.createViewHolder(menu(), 1)
        menu().adapter!!.bindViewHolder(holder, position)
        holder.itemView.performClick()
    }

    @Test
    fun engagementModesOpenTheirLists() {
        nav.navigate(R.id.followerpluskf_engagementFragment)
        // Entry rows are those of view type 1; section titles are skipped.
        val entries = (0 until menu().adapter!!.itemCount).filter { menu().adapter!!.getItemViewType(it) == 1 }
        assertEquals(16, entries.size)
        clickMenuRow(entries[0])
        waitFor { screen.childFragmentManager.findFragmentByTag("show") is PurchaseDialogFragment }
        premium()
        ReaportsSDK.getRepository().addFavUser(102)
        // The first user of each list, in the menu's order (favourites: 102, marked above)
        assertEquals(listOf("ana.k", "ana.k", "ana.k", "eva.p", "ben.t", "eva.p", "eva.p", "ben.t", "ana.k", "ana.k", "finn.r",
            "cara.l", "ana.k", "ana.k", "ana.k", "dan.o"), entries.map { clickMenuRow(it); listScreen().first() })
    }

    @Test
    fun listUserOpensProfileWhereUnfollowIsAnnounced() {
        var announced = false
        // The activity is the lifecycle owner, so the subscription lasts until the activity is
        // destroyed.
        EventBus.subscribe("UnfollowUsersEvent", activity) { announced = true }
        click(ViewIds.notFollowingBackButton)
        val dialog = dialogView(activity, "userList") as RecyclerView
        assertEquals(listOf("cara.l"), names(dialog))
        // cara.l is the only user not following back. Her row dismisses the dialog and opens her
        // profile through the dialog's navController.
        dialog.getChildAt(0).performClick()
        waitFor { screen is UserProfileFragment && screen.view != null }
        screen.requireView().findViewById<View>(R.id.followerpluskf_unfollowButton).performClick()
        waitFor { announced }
        var following: Boolean? = null
        (screen as UserProfileFragment).viewModel.friendshipShowAsync(103).observeForever { following = it?.following }
        // The friendship state for 103, cara.l, is read back through the profile's view model once
        // the unfollow is announced.
        waitFor { following == false }
    }

    @Test
    fun searchFindsUsersAndKeepsHistory() {
        click(ViewIds.searchButton)
        waitFor { screen is SearchFragment && screen.view != null }
        val input = screen.requireView().findViewById<EditText>(R.id.followerpluskf_searchInput)
        input.setText("r")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = screen.requireView().findViewById<RecyclerView>(R.id.followerpluskf_searchResults)
        waitFor { results.adapter?.itemCount == 2 }
        assertEquals(listOf("cara.l", "finn.r"), names(results))
        // Opening a result keeps it in the search history. Back on search, the list shows only
        // that entry.
        results.getChildAt(1).performClick()
        waitFor { screen is UserProfileFragment }
        nav.popBackStack()
        waitFor { screen is SearchFragment && screen.view != null }
        assertEquals(listOf("finn.r"), names(screen.requireView().findViewById(R.id.followerpluskf_searchResults)))
    }

    @Test
    fun profileShowsOpensAndDownloadsStoriesAndMarksFavourite() {
        // cara.l has no stories: the pager shows its empty layout, and resuming or pausing it does nothing
        nav.navigate(R.id.followerpluskf_userProfileFragment, bundleOf("userMetadata" to InstaUserMetadataModel().apply { userId = 103 }))
        waitFor { screen is UserProfileFragment && screen.view != null }
        val empty = screen.childFragmentManager.findFragmentById(R.id.followerpluskf_storyContainer) as PagerStoryFragment
        waitFor { empty.view?.findViewById<View>(ViewIds.emptyLayout)?.visibility == View.VISIBLE }
        empty.resumeStory()
        empty.pauseStory()
        nav.popBackStack()
        waitFor { screen is HomeNewFragment }
        val ana = InstaUserMetadataModel().apply { userId = 101; userName = "ana.k" }
        nav.navigate(R.id.followerpluskf_userProfileFragment, bundleOf("userMetadata" to ana))
        waitFor { screen is UserProfileFragment && screen.view != null }
        val profile = screen as UserProfileFragment
        waitFor { profile.requireView().findViewById<TextView>(R.id.followerpluskf_profileFullName).text == "Ana K" }
        val pager = profile.childFragmentManager.findFragmentById(R.id.followerpluskf_storyContainer) as PagerStoryFragment
        // ana.k has two story items; the measure and layout below make the list create its rows.
        waitFor { pager.adapter?.itemCount == 2 }
        val items = pager.requireView().findViewById<RecyclerView>(ViewIds.storyItemsList)
        items.measure(0, 0)
        items.layout(0, 0, 1000, 1000)
        // Item 1 opens PostViewActivity, which shows a video post.
        items.getChildAt(1).performClick()
        val post = Robolectric.buildActivity(PostViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("ana.k", post.findViewById<TextView>(R.id.followerpluskf_postOwner).text)
        assertEquals(post.getString(R.string.followerpluskf_post_video), post.findViewById<TextView>(R.id.followerpluskf_postType).text)

        // The stories button makes the pager show its download layout.
        profile.requireView().findViewById<View>(R.id.followerpluskf_storiesButton).performClick()
        val download = pager.requireView().findViewById<View>(ViewIds.downloadLayout)
        assertEquals(View.VISIBLE, download.visibility)
        download.performClick()
        // Once the downloads end, the pager pauses the stories, and the profile offers its stories button again
        waitFor { profile.requireView().findViewById<View>(R.id.followerpluskf_storiesButton).visibility == View.VISIBLE }
        // Each item's media URL is the last video version if there is one, otherwise the first
        // image candidate.
        val urls = pager.adapter!!.storyItems.map { it.video_versions?.last()?.url ?: it.image_versions2!!.candidates!!.first().url }
        for (url in urls) {
            var paths: List<String>? = null
            // Downloads are looked up by the URL's hashCode, the same key the download is stored
            // under.
            profile.viewModel.getDownloadedPost(url.hashCode()).observeForever { paths = it?.downloads }
            waitFor { paths != null }
            assertEquals("stand-in media /media/" + url!!.substringAfterLast('/'), File(paths!!.single()).readText())
        }
        // A download that fails opens the item as a post instead
        standIn.stop()
        profile.requireView().findViewById<View>(R.id.followerpluskf_storiesButton).performClick()
        download.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(PostViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        profile.requireView().findViewById<View>(R.id.followerpluskf_favouriteButton).performClick()
        premium()
        nav.navigate(R.id.followerpluskf_engagementFragment)
        // The favourites entry, the first of the third section
        clickMenuRow(10)
        // ana.k is the only favourite marked in this test.
        assertEquals(listOf("ana.k"), listScreen())
    }
}
