/*
 * Robolectric tests that run MainActivity.refreshData and single WorkManager workers against a
 * local InstagramStandIn server. setUp points the SDK at the server through system properties. It
 * also stores the server's cookie and account id in AppPrefs, initialises ReaportsSDK and gives
 * the active network a Wi-Fi transport. Each test enqueues work through run or the activity, then
 * polls with await, which runs the main looper until a result appears. setHour moves the JVM's
 * default time zone to reach a chosen local hour. tearDown puts the zone back and stops the
 * server.
 */
package com.melvibex.app.workmanager

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.viewmodel.MainViewModel
import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.app.view.activities.MainActivity
import com.melvibex.asdk.ReaportsSDK
import core.AppPrefs
import instagram.InstagramStandIn
import java.time.ZoneOffset
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** MainActivity.refreshData and the workers against the Instagram stand-in. */
@RunWith(RobolectricTestRunner::class)
class WorkersTest {
    private val standIn = InstagramStandIn()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val workManager get() = WorkManager.getInstance(app)
    private val prefs get() = AppPrefs.getInstance()
    /**
     * Captured when the instance is built, before any setHour call, so tearDown can restore the
     * zone that was in place.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // start() returns the server's base URL, which is stored under this property.
        System.setProperty("instagram.api.url", standIn.start())
        System.setProperty("connectivity.check.host", "localhost")
        prefs.putString("instaCookie", standIn.cookie)
        prefs.putString("CurrentUserInstaId", standIn.accountId.toString())
        ReaportsSDK.init(app, standIn.cookie)
        // Robolectric's connectivity shadow is given Wi-Fi capabilities for the active network, so
        // code that checks the transport type sees Wi-Fi.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
    }

    @After
    fun tearDown() {
        // setHour changes the JVM-wide default zone, and the change would otherwise carry into
        // later tests.
        TimeZone.setDefault(zone)
        standIn.stop()
    }

    /**
     * Polls every 20 ms for up to 20 seconds. Each pass idles the main looper so queued
     * main-thread work and LiveData updates run. It then returns the first non-null value, so a
     * null result means "not ready yet". When time runs out it throws AssertionError.
     */
    private fun <T> await(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /**
     * Enqueues one request and blocks until its WorkInfo state is finished: SUCCEEDED, FAILED or
     * CANCELLED. Callers check the state themselves.
     */
    private fun run(worker: Class<out androidx.work.ListenableWorker>, input: Data = Data.EMPTY): WorkInfo {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(input).build()
        workManager.enqueue(request)
        return await { workManager.getWorkInfoById(request.id).get()?.takeIf { it.state.isFinished } }
    }

    /** Local time is [hour] o'clock in the default time zone, so the daytime rule can be set. */
    private fun setHour(hour: Int) {
        // Offset from UTC that makes local time read the given hour. For example, UTC 20 with a
        // target of 3 gives -17, which the wrap turns into +7, and 20 + 7 = 27 is 3 o'clock. The
        // two checks keep the offset between -12 and +14.
        var offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        if (offset < -12) offset += 24
        if (offset > 14) offset -= 24
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)))
    }

    /**
     * Titles of every notification posted so far, read from EXTRA_TITLE. The entry is null for a
     * notification without a title.
     */
    private fun notifications(): List<String?> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun signIn() {
        BaseActivity.currentUser = com.melvibex.asdk.database.models.AppUserModel().apply { userId = standIn.accountId }
    }

    /**
     * Blocks on the follower/following batch with a null argument.
     */
    private fun sync() = runBlocking { ReaportsSDK.getRepository().getUserFollowersAndFollowingsBatch(null) }

    @Test
    fun refreshDataRunsEveryWorker() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.refreshData()
        // The flag is already true when refreshData returns.
        assertEquals(true, BaseActivity.refreshRunning.value)
        // takeIf yields the non-null Boolean false once the refresh ends, which is what stops
        // await.
        await { BaseActivity.refreshRunning.value?.takeIf { !it } }
        val infos = workManager.getWorkInfosByTag("MainDataWorkers").get()
        // All six workers tagged MainDataWorkers must have succeeded.
        assertEquals(List(6) { WorkInfo.State.SUCCEEDED }, infos.map { it.state })
        listOf("Followers", "UserFollowersAndFollowings", "MediaListOnly", "Story", "LikedFeeds", "TaggedFeeds")
            .forEach { assertFalse(it, prefs.getBoolean("RunningTaskFor$it", false)) }
        // The liked and tagged feeds are fetched on their first run too
        assertNotNull(prefs.getObject("RefreshLikedFeedsWorkManager_LastCompletedTime", Date::class.java, null))
        assertNotNull(prefs.getObject("RefreshTaggedFeedsWorkManager_LastCompletedTime", Date::class.java, null))
        val dashboard = MainViewModel(BaseActivity.currentUser).getDashboardStats()
        assertTrue(await { dashboard.value }.totalMediaCount > 0)
    }

    @Test
    fun secondSyncInBackgroundPostsNotification() {
        // 15 o'clock is the hour at which notificationRulesDaytimeAndCooldown gets a notification.
        setHour(15)
        signIn()
        assertEquals(WorkInfo.State.SUCCEEDED, run(IGprofileUserFriendshipWorker::class.java).state)
        // The first sync's results are marked seen before follower 104 is removed.
        runBlocking { ReaportsSDK.getRepository().updateAllSeen() }
        standIn.removeFollower(104)
        prefs.remove("${standIn.accountId}_IGprofile_Last_Success_FollowerTask")
        run(IGprofileUserFriendshipWorker::class.java)
        // Each friendship run leads to one TAG_CHECK_NOTIF_DATA item, so the test waits for two
        // finished ones.
        await { workManager.getWorkInfosByTag("TAG_CHECK_NOTIF_DATA").get().takeIf { it.size == 2 && it.all { it.state.isFinished } } }
        assertTrue(app.getString(R.string.followerpluskf_notification_stopped_following_you_title) in notifications())
    }

    @Test
    fun notificationRulesDaytimeAndCooldown() {
        signIn()
        sync()
        standIn.addFollower(106)
        sync()
        runBlocking { ReaportsSDK.getRepository().updateAllSeen() }
        // At 3 o'clock the run posts nothing.
        setHour(3)
        run(IGprofileCheckUserNotifsWorker::class.java)
        setHour(15)
        // A stalker notification one hour ago still blocks the 15 o'clock run; the assertion below
        // shows that nothing is posted yet.
        prefs.storeObject("LastStalkerNotificationTime", Date(System.currentTimeMillis() - 3600_000))
        run(IGprofileCheckUserNotifsWorker::class.java)
        assertEquals(listOf<String?>(), notifications())
        // Three hours ago is long enough, so exactly one "started following you" notification
        // appears.
        prefs.storeObject("LastStalkerNotificationTime", Date(System.currentTimeMillis() - 3 * 3600_000))
        run(IGprofileCheckUserNotifsWorker::class.java)
        assertEquals(listOf(app.getString(R.string.followerpluskf_notification_started_following_you_title)), notifications())
    }

    @Test
    fun quickRefreshAddsNewFollowers() {
        signIn()
        sync()
        standIn.addFollower(106)
        // userDiffCount of 1 matches the single follower added just before.
        run(QuickFollowerRefreshWorkManager::class.java, Data.Builder().putInt("userDiffCount", 1).build())
        val gained = MainViewModel(BaseActivity.currentUser).getGainedUsers()
        assertEquals(listOf(106L), await { gained.value }.map { it.engagedUserModel.userId })
    }
}
