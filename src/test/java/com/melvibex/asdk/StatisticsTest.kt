/*
 * Robolectric tests that sync InstagramStandIn's data into the SDK's database through the
 * repository batches and then check MainViewModel's statistics. setUp initialises the SDK and runs
 * one full sync, so every test starts from the server's data. Some tests then change the server,
 * sync again and compare gained, lost, blocking, closed and deleted-engagement results. The await
 * extension here waits for a non-null value, and ids reduces user lists to ids so that order can
 * be compared.
 */
package com.melvibex.asdk

import android.os.Looper
import androidx.lifecycle.LiveData
import app.viewmodel.MainViewModel
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.database.models.EngagedUserModel
import com.melvibex.asdk.database.models.EngagedUserWithMetadataModel
import com.melvibex.asdk.enums.NotificationTypes
import core.AppPrefs
import instagram.InstagramStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The batches sync the stand-in's data into the SDK's database; MainViewModel's statistics read it. */
@RunWith(RobolectricTestRunner::class)
class StatisticsTest {
    private val standIn = InstagramStandIn()
    private lateinit var vm: MainViewModel
    /**
     * The getter fetches the SDK's repository again on every use.
     */
    private val repository get() = ReaportsSDK.getRepository()

    @Before
    fun setUp() {
        System.setProperty("instagram.api.url", standIn.start())
        AppPrefs.init(RuntimeEnvironment.getApplication())
        ReaportsSDK.init(RuntimeEnvironment.getApplication(), standIn.cookie)
        vm = MainViewModel(AppUserModel().apply { userId = standIn.accountId })
        sync()
    }

    @After
    fun tearDown() = standIn.stop()

    /** Every batch in the workers' order; no signed-in user handed over, so the cookie's account is synced. */
    private fun sync() = runBlocking {
        // Only the follower batch's Boolean result is asserted; the other batches' results are
        // ignored.
        assertTrue(repository.getUserFollowersAndFollowingsBatch(null))
        repository.getUserMediaDataOnlyBatch(null)
        repository.getUserStoriesBatch(null)
        repository.getLikedFeedsBatch(null)
        repository.getTaggedFeedsBatch(null)
    }

    /**
     * Waits for a non-null value, so a null emission does not end the wait. If none arrives within
     * 5 seconds, value!! throws NullPointerException.
     */
    private fun <T> LiveData<T>.await(): T {
        var value: T? = null
        observeForever { value = it }
        val end = System.currentTimeMillis() + 5000
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return value!!
    }

    private fun LiveData<out List<EngagedUserWithMetadataModel>>.ids() = await().map { it.engagedUserModel.userId }

    @Test
    fun compareRules() {
        // A first sync has no gained or lost users
        val lists = { listOf(vm.getGainedUsers(), vm.getLostUsers(), vm.getBlockMeUsers(), vm.getClosedAccounts()).map { it.ids() } }
        assertEquals(listOf(listOf<Long>(), listOf(), listOf(), listOf()), lists())
        assertEquals(0, runBlocking { repository.getNotifications() }.size)
        // Four changes for the next sync: 106 starts following, 104 stops, 103 becomes closed and
        // 102 blocks the account.
        standIn.addFollower(106)
        standIn.removeFollower(104)
        standIn.setClosed(103, true)
        standIn.setBlocking(102, true)
        sync()
        // 104 still exists: lost; 103 is found by no one: closed; 102 is found without the cookie: blocks you
        assertEquals(listOf(listOf(106L), listOf(104L), listOf(102L), listOf(103L)), lists())
        // Compared as a set of type and user id pairs, so order does not matter.
        val types = { runBlocking { repository.getNotifications() }.map { it.type to it.userId }.toSet() }
        assertEquals(setOf(NotificationTypes.NEW_FOLLOWERS to 106L, NotificationTypes.LOST_FOLLOWERS to 104L,
            NotificationTypes.BLOKCED_FOLLOWERS to 102L), types())
        // Deleting the NEW_FOLLOWERS type removes one of the three notifications, which leaves 2.
        runBlocking { repository.deleteNotification(NotificationTypes.NEW_FOLLOWERS) }
        assertEquals(2, types().size)
        // 104 no longer follows but still likes and comments: not a best follower
        assertEquals(listOf(listOf(101L), listOf(101L), listOf(101L)),
            listOf(vm.getMostLikeUsers(), vm.getMostCommentUsers(), vm.getMostEngagedUsers()).map { it.ids() })
        assertTrue(104L in vm.getLikeOrCommentButNoFollowUsers().ids())
        val d = vm.getDashboardStats().await()
        // Five followers at first, plus 106 and minus 104, 102 and 103, gives 3. Each of the other
        // four counts is 1.
        assertEquals(listOf(3, 1, 1, 1, 1), listOf(d.followerCount, d.newFollowerCount, d.lostFollowerCount, d.blockFollowerCount, d.closedAccountsCount))
        // The quick refresh stores a follower not known yet as gained
        standIn.setBlocking(108, false)
        runBlocking { repository.getNewFollowersQuick(null, 10) }
        assertEquals(setOf(108L, 106L), vm.getGainedUsers().ids().toSet())
    }

    @Test
    fun engagedUsers() {
        assertEquals(listOf(101L, 102L, 103L, 104L), vm.getMostLikeUsers().ids())
        assertEquals(listOf(105L, 103L, 104L, 102L, 101L), vm.getLeastLikeUsers().ids())
        assertEquals(listOf(101L, 102L, 104L), vm.getMostCommentUsers().ids())
        // Only the first two positions are checked.
        assertEquals(listOf(103L, 105L), vm.getLeastCommentUsers().ids().take(2))
        assertEquals(listOf(101L, 102L, 104L, 103L), vm.getMostEngagedUsers().ids())
        assertEquals(listOf(105L, 103L), vm.getLeastEngagedUsers().ids().take(2))
        // 105 neither likes nor comments, and it also leads the least-liked and least-engaged
        // lists.
        assertEquals(listOf(105L), vm.getNoLikeOrCommentUsers().ids())
        // Empty here because every follower found by the first sync still follows; in
        // compareRules, 104 shows up after it stops following.
        assertEquals(listOf<Long>(), vm.getLikeOrCommentButNoFollowUsers().ids())
        assertEquals(listOf(101L, 106L), vm.getTagYouUsers().ids())
        assertEquals(listOf(101L, 102L, 106L), vm.getYouMostLikedUsers().ids())
        assertEquals(listOf(106L), vm.getYouLikedButNoFollowUsers().ids())
        assertEquals(listOf(101L, 102L, 103L), vm.getYourBesties().ids())
    }

    @Test
    fun followersDashboardAndStats() {
        // 104 and 105 follow the account without being followed back, and 106 is followed without
        // following back.
        assertEquals(listOf(104L, 105L), vm.getFollowersYouNotFollow().ids())
        assertEquals(listOf(106L), vm.getFollowingsNotFollowYou().ids())
        val d = vm.getDashboardStats().await()
        // followingNotFollowCount is 1 for 106, and followerNotFollow is 2 for 104 and 105.
        assertEquals(listOf(5, 4, 4, 7, 3, 1, 2, 0), listOf(d.followerCount, d.followingCount, d.totalMediaCount, d.totalLikeCount,
            d.totalCommentCount, d.followingNotFollowCount, d.followerNotFollow, d.newFollowerCount))
        val stats = vm.getUserStats().await().single()
        assertEquals(listOf(5, 4, 4), listOf(stats.followerCount, stats.followingCount, stats.mediaCount))
        // Following 104 from the app
        vm.updateFollowingState(EngagedUserModel().apply { userId = 104; isFollowing = true })
        assertEquals(listOf(105L), vm.getFollowersYouNotFollow().ids())
    }

    @Test
    fun storiesAndMedias() {
        assertEquals(listOf(101L to 2, 102L to 1), vm.getFollowerMostViewedCount().await().take(2).map { it.userId to it.viewCount })
        assertEquals(105L, vm.getFollowerLeastViewedCount().await().first().userId)
        assertEquals(listOf("950_100", "951_100"), vm.getMostViewedStories().await().map { it.storyId })
        assertEquals(listOf(2, 3), vm.getLeastViewedStories().await().map { it.viewerCount })
        assertEquals(listOf("902_100", "903_100"), vm.getMostViewedMedias().await().map { it.mediaId })
        assertEquals(2, vm.getLeastViewedMedias().await().size)
        // take(3) keeps the first three characters of the media id, such as "900" from "900_100".
        val ids = { l: LiveData<out List<com.melvibex.asdk.database.models.MediaModel>> -> l.await().map { it.mediaId!!.take(3) } }
        assertEquals(listOf("900", "901", "902", "903"), ids(vm.getMostLikedMedias()))
        assertEquals(listOf("902", "903", "901", "900"), ids(vm.getLeastLikedMedias()))
        assertEquals(listOf("900", "901"), ids(vm.getMostCommentedMedias()).take(2))
        assertEquals("900", ids(vm.getLeastCommentedMedias()).last())
        assertEquals(listOf("900", "901"), ids(vm.getMostPopularMedias()).take(2))
        assertEquals("900", ids(vm.getLeastPopularMedias()).last())
    }

    @Test
    fun dataChangesDeletedEngagementAndStalkers() {
        // Remove 102's like and 104's comment on post 900, add 106 as a viewer of story 951, then
        // sync again.
        standIn.removeLike(900, 102)
        standIn.removeComment(900, 104)
        standIn.addStoryViewer(951, 106)
        sync()
        assertEquals(listOf(102L to "900_100"), vm.getUsersDeleteLike().await().map { it.userId to it.mediaId })
        assertEquals(listOf(104L), vm.getUsersDeleteComment().await().map { it.userId })
        // The most-liked order stays the same as before the like was removed.
        assertEquals(listOf(101L, 102L, 103L, 104L), vm.getMostLikeUsers().ids())
        assertEquals(listOf(106L to 1), vm.getNotFollowedLeastViewedCount().await().map { it.userId to it.viewCount })
        // 106 views stories without following: an unseen stalker until the list is marked seen
        val seen = { vm.getStalkersList().await().map { it.stalkerCandidateEntityModel.userId to it.stalkerCandidateEntityModel.isSeen } }
        assertEquals(listOf(106L to false), seen())
        // Marking everything seen flips the stalker's isSeen flag.
        runBlocking { repository.updateAllSeen() }
        assertEquals(listOf(106L to true), seen())
    }

    @Test
    fun favourites() {
        vm.addFavUser(106)
        // addFavUser returns nothing to wait on, so the sleep gives both additions time to finish.
        // Only one username comes back, because 107 cannot be resolved.
        vm.addFavUser(107) // never synced: read from the API, which no longer shows it
        Thread.sleep(500)
        assertEquals(listOf("finn.r"), vm.getFavUsers().await().map { it.userMetadataModel.userName })
    }
}
