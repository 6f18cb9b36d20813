/*
 * Runs a background refresh of the default user's stories as foreground work, so the system shows
 * an ongoing low-priority notification while it works. It sets up the notification channel,
 * promotes the worker to the foreground, and then calls the repository's batch story fetch.
 * Exceptions go to Crashlytics. Afterwards the shared "RunningTaskForStory" preference is cleared,
 * and a per-user last-load time is saved only when the fetch succeeds.
 */
package com.melvibex.app.workmanager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.melvibex.app.R
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.IRepository
import com.melvibex.asdk.ReaportsSDK
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import core.AppPrefs

class RefreshStoriesWorkManager(val appContext: Context, workParams: WorkerParameters) :
    CoroutineWorker(appContext, workParams) {

    private val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * The foreground info and the notify call use this same id, so they update a single
     * notification instead of creating two.
     */
    private val notificationId = 1702
    private val statisticsRepository: IRepository = ReaportsSDK.getRepository()
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Skips creation when the channel already exists. The id must match the channel id
            // that the builder uses below.
            if(notificationManager.getNotificationChannel("Job progress") == null){
                val notificationChannel = NotificationChannel(
                    "Job progress",
                    "ForegroundWorker", NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }

    override suspend fun doWork(): Result = coroutineScope {
        val progress = appContext.getString(R.string.followerpluskf_analytics_progress_notification_story)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
        // Create the notification
        val title = "Reaports Analyzer"

        val notification = NotificationCompat.Builder(applicationContext, "Job progress")
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(progress)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .build()

        // Moves the worker to the foreground before the long fetch starts, with the notification
        // attached.
        setForeground(ForegroundInfo(notificationId, notification))

        // Post the notification
        notificationManager.notify(notificationId, notification)

        val jobs = async {
            try {

                // The return value is ignored. Only whether this call throws decides success, and
                // a null default user passes a null id.
                statisticsRepository.getUserStoriesBatch(BaseActivity.defaultUser?.userId)
                true

            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                false
            }
        }

        val result = jobs.await()

        // Cleared before the result is checked, so the flag is removed on both success and
        // failure.
        AppPrefs.getInstance().remove("RunningTaskForStory")

        if (result) {
            val model = BaseActivity.defaultUser
            // Saves the current epoch milliseconds as text under a per-user key. For example, user
            // id 42 gives "RunningTaskForStory_42_lastLoadTime".
            AppPrefs.getInstance().putString(
                "RunningTaskForStory_" + model?.userId + "_lastLoadTime",
                Date().time.toString()
            )
            Result.success()
        } else {
            FirebaseCrashlytics.getInstance().log("RefreshStoriesWorkManager, failed")
            // Returns failure rather than retry, so WorkManager does not reschedule this run with
            // backoff.
            Result.failure()
        }
    }

    companion object

}
