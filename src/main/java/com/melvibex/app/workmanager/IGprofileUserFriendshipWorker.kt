/*
 * Runs a follower and following sync for the current default user, throttled by a per-user
 * timestamp of the last successful run in AppPrefs. Once the refresh interval has passed, it
 * becomes a foreground job with a low-importance progress notification, checks connectivity, and
 * calls the repository batch fetch. After the fetch, it enqueues IGprofileCheckUserNotifsWorker
 * when the app is not in the foreground and clears the "RunningTaskForFollowers" flag. A new
 * timestamp is stored only when the sync reports true.
 */
package com.melvibex.app.workmanager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.melvibex.app.R
import com.melvibex.app.ReaportsApp
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.ReaportsSDK
import com.google.firebase.crashlytics.FirebaseCrashlytics
import core.AppPrefs
import java.net.InetAddress
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class IGprofileUserFriendshipWorker(appContext: Context, workParams: WorkerParameters) :
    CoroutineWorker(appContext, workParams) {

    val context = appContext
    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The same id is passed to both setForeground and notify, so both calls refer to one
     * notification rather than posting two.
     */
    private val notificationId = 1701
    private val repository = ReaportsSDK.getRepository()

    /**
     * Channels exist only from API 26, and the existing-channel check avoids recreating it on
     * every run. The "Job progress" id must match the channel id used by the builder in doWork.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel("Job progress") == null) {
                val channel = NotificationChannel(
                    "Job progress",
                    "ForegroundWorker",
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    private fun isAppForeground(): Boolean {
        return ReaportsApp.appLifecycleObserver.currentState
    }

    /**
     * From API 23, a network counts only if it has a cellular, Wi-Fi or VPN transport, so any
     * other transport returns false. Older versions fall back to
     * NetworkInfo.isConnectedOrConnecting.
     */
    private fun hasActiveNetwork(): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val activeNetwork = connectivityManager.activeNetwork
            if (activeNetwork != null) {
                val networkCapabilities =
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true || networkCapabilities?.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI
                ) == true || networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
            } else {
                false
            }
        } else {
            val activeNetwork = connectivityManager.activeNetworkInfo
            activeNetwork != null && activeNetwork.isConnectedOrConnecting
        }
    }

    /**
     * With linear backoff and a 10000 ms base, WorkManager waits about 10 s, then 20 s, then 30 s
     * between retries.
     */
    private fun enqueueCheckUserNotifWork() {
        val checkUserNotifWorkRequest = OneTimeWorkRequestBuilder<IGprofileCheckUserNotifsWorker>()
            .addTag("TAG_CHECK_NOTIF_DATA")
            .setBackoffCriteria(
                androidx.work.BackoffPolicy.LINEAR,
                10000,
                TimeUnit.MILLISECONDS
            )
            .build()

        WorkManager.getInstance(applicationContext).enqueue(checkUserNotifWorkRequest)
    }

    /**
     * The DNS lookup runs only when hasActiveNetwork finds a transport. The host comes from the
     * "connectivity.check.host" system property, with a default when the property is unset.
     */
    fun checkInternetConnection(): Boolean {
        var status = false
        if (hasActiveNetwork()) {
            try {
                val address: InetAddress = InetAddress.getByName(System.getProperty("connectivity.check.host", "google.com"))
                status = !address.equals("")
            } catch (e: Exception) {
                // A failed lookup leaves the connection marked as unavailable
            }
        }
        return status
    }

    override suspend fun doWork(): Result = coroutineScope {
        // With no default user there is nothing to sync, and returning success keeps WorkManager
        // from retrying.
        if (BaseActivity.defaultUser == null) return@coroutineScope Result.success()

        val store: AppPrefs = AppPrefs.getInstance()
        // A missing key reads as 0, so the elapsed time becomes very large and the first run
        // always syncs.
        val lastTime = store.getLong("${BaseActivity.defaultUser?.userId}_IGprofile_Last_Success_FollowerTask", 0)

        // Only sync again once the refresh interval has passed since the last successful run
        if (lastTime == null || (Date().time - lastTime)/60000 > ReaportsSDK.followerRefreshIntervalAsMinute){
            // Example with an interval of 60: a last success 90 minutes ago gives 90 > 60, so the
            // sync runs. Because of integer division, 60 minutes and 59 seconds gives 60, which is
            // not greater, so that run is skipped.
            val text = context.getString(R.string.followerpluskf_analytics_progress_notification_follower)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel()
            }
            val builder =
                NotificationCompat.Builder(applicationContext, "Job progress")
                    .setContentTitle("Reaports Analyzer")
                    .setTicker("Reaports Analyzer")
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build()
            // The worker is promoted to the foreground before the network work starts, so the long
            // fetch runs under the ongoing notification.
            setForeground(ForegroundInfo(notificationId, builder))
            notificationManager.notify(notificationId, builder)
            // The deferred is awaited right away, so the steps still run in order. Without a
            // connection the result is false, which leads to Result.failure.
            val result: Deferred<Boolean> = async {
                if (checkInternetConnection())
                    repository.getUserFollowersAndFollowingsBatch(BaseActivity.defaultUser?.userId)
                else false
            }

            val synced: Boolean = result.await()

            // The follow-up worker is enqueued whether or not the sync succeeded.
            if (!isAppForeground()){
                enqueueCheckUserNotifWork()
            }

            // The running flag is cleared on both outcomes, before the result is returned.
            store.remove("RunningTaskForFollowers")
            if (synced){
                // Storing the time only on success means a failed run does not wait out the
                // interval on the next invocation.
                store.putString("${BaseActivity.defaultUser?.userId}_IGprofile_Last_Success_FollowerTask", Date().time.toString())
                Result.success()
            }
            else{
                FirebaseCrashlytics.getInstance().log("RefreshUserFriendshipWorkManager, failed")
                // Failure ends this work request without the backoff retry that Result.retry would
                // trigger.
                Result.failure()
            }
        }else{
            Result.success()
        }
    }

}
