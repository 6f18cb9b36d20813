/*
 * Robolectric tests that call MainViewModel's account reads against InstagramStandIn, a local
 * server. setUp starts the server, points the SDK at its URL, initialises AppPrefs and ReaportsSDK
 * with the server's cookie, and builds a view model for the server's account. Each read returns
 * LiveData. The local await extension observes it and idles the main looper until the first value
 * arrives. The tests check exact usernames, ids, counts and order from the server's data, and they
 * also cover paging, follow changes that later reads see, and failures that end as null.
 */
package com.melvibex.asdk

import android.os.Looper
import androidx.lifecycle.LiveData
import app.viewmodel.MainViewModel
import com.melvibex.asdk.database.models.AppUserModel
import core.AppPrefs
import instagram.InstagramStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainViewModel's account reads against Instagram's stand-in on localhost. */
@RunWith(RobolectricTestRunner::class)
class AccountReadsTest {
    private val standIn = InstagramStandIn()
    private lateinit var vm: MainViewModel

    @Before
    fun setUp() {
        System.setProperty("instagram.api.url", standIn.start())
        AppPrefs.init(RuntimeEnvironment.getApplication())
        ReaportsSDK.init(RuntimeEnvironment.getApplication(), standIn.cookie)
        vm = MainViewModel(AppUserModel().apply { userId = standIn.accountId })
    }

    @After
    fun tearDown() = standIn.stop()

    /** The first value the LiveData gets (null included), running the main looper meanwhile. */
    private fun <T> LiveData<T>.await(): T {
        // A separate done flag is needed because null is a valid answer here;
        // failedReadsEndAsTheCallbacksSay expects it.
        var done = false
        var value: T? = null
        observeForever { value = it; done = true }
        val end = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // After 5 seconds without an emission, the test fails with "no value".
        assertTrue("no value", done)
        // The cast is unchecked because value may be a legitimate null.
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    @Test
    fun currentUserFriendDetailAndUserDetails() {
        val me = vm.setCookieAndLoadUser(standIn.cookie).await().user!!
        // The signed-in account reports 5 followers and follows 4 accounts.
        assertEquals(listOf("melvi.me", 5, 4), listOf(me.username, me.follower_count, me.following_count))
        assertEquals("ana.k", vm.getFriendDetail(101).await().user?.username)
        val ben = vm.getUserDetails(102).await()
        assertEquals("ben.t", ben.userMetadataModel.userName)
        assertEquals(listOf(true, true), listOf(ben.engagedUserModel.isFollower, ben.engagedUserModel.isFollowing))
        // Switching to the data's second account, as HomeNewFragment does: the SDK then reads that account
        assertEquals(101L, vm.setCookieAndLoadUser("sessionid=standin-session-2").await().user?.pk)
        // After the cookie switch, the repository is refreshed so that the story reads below
        // belong to account 101, whose story ids end in _101.
        runBlocking { ReaportsSDK.getRepository().refreshCurrentUser() }
        assertEquals(listOf("952_101", "953_101"), vm.getUserActiveStories().await().map { it.storyId })
    }

    @Test
    fun storiesTrayAndViewers() {
        assertEquals(listOf(952L, 953L), vm.getUserStories(101).await().items?.map { it.pk })
        val own = vm.getCurrentUserStories().await().items!!
        assertEquals(listOf(950L, 951L), own.map { it.pk })
        assertEquals(listOf(3, 2), vm.getUserActiveStories().await().map { it.viewerCount })
        assertEquals(listOf(101L, 102L), vm.getStoryUserList().await()?.tray?.map { it.user?.pk })
        // The user who blocks the account is left out; a fourth viewer takes a second page
        assertEquals(listOf(101L, 102L, 103L), vm.getStoryViewers(own[0].id).await().users?.map { it.pk })
        // Adding 104 as a viewer of story 950 makes four viewers, which need a second page.
        standIn.addStoryViewer(950, 104)
        assertEquals(4, vm.getStoryViewers(own[0].id).await().users?.size)
    }

    @Test
    fun highlightsAndArchive() {
        val tray = vm.getUserHighlights(100).await()?.tray!!
        assertEquals(listOf("highlight:17001", "highlight:17002"), tray.map { it.id })
        val reels = vm.getUserHighlightedStories(tray[0].id).await()?.reels
        assertEquals(listOf(940L, 941L), reels?.get(tray[0].id)?.items?.map { it.pk })
        val days = vm.getStoryArchive().await()?.items!!.map { it.id!! }
        assertEquals(3, days.size)
        // The item counts for the three archive days, 2 + 1 + 2, add up to the 5 archived stories
        // checked next.
        assertEquals(listOf(2, 1, 2), vm.getStoryArchiveMedias(ArrayList(days)).await()?.reels?.let { r -> days.map { r[it]?.items?.size } })
        assertEquals(5, vm.getArchivedStories().await().size)
    }

    @Test
    fun postsIgtvsAndDetails() {
        val first = vm.getUserPosts(100, null).await()!!
        assertEquals(listOf("900", "901", "902"), first.feedItems?.map { it.id })
        // The first page's endCursor fetches the remaining post 903, after which hasNextPage is
        // false.
        val last = vm.getUserPosts(100, first.endCursor).await()!!
        assertEquals(listOf("903", false), listOf(last.feedItems?.single()?.id, last.hasNextPage))
        assertEquals(listOf(902L, 903L), vm.getUserIgtvs(100, null).await()?.items?.map { it.pk })
        assertEquals(3, vm.getPostDetail("900_100").await()?.items?.single()?.like_count)
        assertEquals(2, vm.getIgtvDetail("902_100").await()?.items?.single()?.media_type)
        // The Sync variants return the response directly instead of through LiveData.
        assertEquals(2, vm.getPostDetailSync("901_100")?.items?.single()?.like_count)
        assertEquals(1, vm.getIgtvDetailSync("903_100")?.items?.single()?.like_count)
    }

    @Test
    fun followAndUnfollowChangeLaterReads() {
        assertEquals(false, vm.friendshipShowAsync(104).await()?.following)
        assertEquals(true, vm.followUser(104).await()?.friendship_status?.following)
        // friendship_statuses is keyed by the user id as a string.
        val many = vm.getFriendStatusMany(arrayListOf(104L, 105L)).await()?.friendship_statuses
        assertEquals(listOf(true, false), listOf(many?.get("104")?.following, many?.get("105")?.following))
        // Following 104 raises the account's following count from 4 to 5.
        assertEquals(5, vm.getFriendDetail(100).await().user?.following_count)
        assertEquals(false, vm.unfollowUserSync(104)?.friendship_status?.following)
        assertEquals(true, vm.followUserSync(105)?.friendship_status?.following)
        assertEquals(false, vm.unfollowUser(105).await()?.friendship_status?.following)
        // Unfollowing 104 and following, then unfollowing, 105 brings the count back to 4.
        assertEquals(4, vm.getFriendDetail(100).await().user?.following_count)
    }

    @Test
    fun searchAndTimelineTopUsers() {
        // hana.b matches too, but blocks the account
        assertEquals(listOf("ana.k", "dan.o"), vm.searchUsers("an").await()?.users?.map { it.username })
        // Every page of the timeline counted, the account's own posts left out
        assertEquals(listOf(101L, 102L, 106L, 103L), vm.getMostPostsInTimeline().await().users?.map { it.pk })
    }

    @Test
    fun failedReadsEndAsTheCallbacksSay() {
        // An unknown id yields null.
        assertNull(vm.getFriendDetail(999).await())
        assertNull(vm.getFriendDetail(107).await()) // closed account
        assertNull(vm.getUserStories(999).await())
        assertNull(vm.getUserDetails(108).await()) // blocks the account
        assertNull(vm.getPostDetail("999").await())
        // No session: login_required for every read
        assertNull(vm.setCookieAndLoadUser("sessionid=expired").await())
        assertNull(vm.getFriendDetail(101).await())
        // The posts read still returns an object, but without feed items.
        assertNull(vm.getUserPosts(100, null).await()?.feedItems)
    }
}
