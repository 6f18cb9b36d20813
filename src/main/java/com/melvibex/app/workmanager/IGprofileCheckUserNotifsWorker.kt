/*
 * Runs as a background WorkManager job that shows at most one local notification per run, and only
 * while the app is not in the foreground and the clock is between 10:00 and 22:00. It reads
 * pending notifications and stalker candidates from the SDK repository, then tries in fixed
 * priority: new profile viewers, blocked, lost followers, new followers, and finally a reminder to
 * reopen the app. Cooldowns are kept as Date objects in AppPrefs under two keys, so repeated runs
 * are spaced apart.
 */
package com.melvibex.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import notifications.InAppNotificationManager
import com.melvibex.app.R
import com.melvibex.app.ReaportsApp
import com.melvibex.asdk.IRepository
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.enums.NotificationTypes
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import core.AppPrefs

class IGprofileCheckUserNotifsWorker(
    val appContext: Context,
    workParams: WorkerParameters
) :
    CoroutineWorker(appContext, workParams) {
    /**
     * Obtained once per worker instance; every read and delete in doWork goes through it.
     */
    private val statisticsRepository: IRepository = ReaportsSDK.getRepository()

    private fun isAppForeground(): Boolean {
        return ReaportsApp.appLifecycleObserver.currentState
    }

    /**
     * Builds today's 10:00 and 22:00 in the device's default time zone and tests the current time
     * against that closed range.
     */
    private fun checkIfInDay(): Boolean {
        val calendar = Calendar.getInstance()
        // apply mutates and returns the same Calendar, so startCalendar and endCalendar are one
        // object.
        val startCalendar: Calendar = calendar.apply {
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Capturing the millis here, before the add below, is what keeps startTime at 10:00 even
        // though the same Calendar is then moved on.
        val startTime: Long = startCalendar.timeInMillis

        val endCalendar: Calendar = calendar.apply {
            add(Calendar.HOUR_OF_DAY, 12) // This moves the end time to 12 hours after the start time
        }
        val endTime: Long = endCalendar.timeInMillis

        val currentTime = Calendar.getInstance().timeInMillis

        // Example: 09:59 gives false, while both 10:00:00.000 and 22:00:00.000 give true.
        return currentTime in startTime..endTime
    }

    /**
     * Returns success on every path that completes. An exception from the repository or
     * preferences propagates out of await and doWork instead.
     */
    override suspend fun doWork(): Result = coroutineScope {
        if (isAppForeground()) {
            return@coroutineScope Result.success()
        }

        if (!checkIfInDay()) {
            return@coroutineScope Result.success()
        }
        // The async block is awaited right away, so the checks below run one after another within
        // this worker.
        val jobs = async {
            val appStorage = AppPrefs.getInstance()
            val notifications = statisticsRepository.getNotifications()
            val blockerNotifications =
                notifications.filter { it.type == NotificationTypes.BLOKCED_FOLLOWERS }
            val newFollowerNotifications =
                notifications.filter { it.type == NotificationTypes.NEW_FOLLOWERS }
            val lostFollowerNotifications =
                notifications.filter { it.type == NotificationTypes.LOST_FOLLOWERS }
            // Only the presence of any unseen candidate matters. How many there are does not
            // change what is shown.
            val stalkerCandidates = statisticsRepository.getStalkerCandidates()
            val newStalkerCandidates =
                stalkerCandidates.any { !it.stalkerCandidateEntityModel.isSeen }
            val lastStalkerNotificationDate = appStorage.getObject(
                "LastStalkerNotificationTime",
                Date::class.java, null
            )
            // Reads the same key as the line above, so both cooldowns below count from one shared
            // timestamp. Any of the first four branches resets both.
            val lastNotificationDate =
                appStorage.getObject("LastStalkerNotificationTime", Date::class.java, null)
            // Elapsed time is truncated to whole minutes before the comparison. Example: 480
            // minutes and 59 seconds gives 480, which is not greater than 480, so no notification
            // yet; 481 minutes passes.
            val canStalkerNotification =
                (lastStalkerNotificationDate == null
                        || (Date().time - lastStalkerNotificationDate.time) / 60000 > (60 * 8)) && checkIfInDay()
            // Same whole-minute arithmetic with a 120-minute threshold. A missing timestamp always
            // allows a notification.
            val canNotification =
                lastNotificationDate == null
                        || (Date().time - lastNotificationDate.time) / 60000 > (60 * 2)
            //Stalkers
            if (newStalkerCandidates && canStalkerNotification) {
                // The timestamp is stored before the notification is shown, while the follower
                // branches store it afterwards.
                appStorage.storeObject("LastStalkerNotificationTime", Date())
                InAppNotificationManager.showNotification(
                    this@IGprofileCheckUserNotifsWorker.applicationContext,
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_title_new_profile_viewer
                    ),
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_subtitle_new_profile_viewer
                    )
                )
            } else if (blockerNotifications.isNotEmpty() && canNotification) {
                // Deleting every notification of this type means the same event does not trigger
                // this branch again on the next run.
                statisticsRepository.deleteNotification(NotificationTypes.BLOKCED_FOLLOWERS)
                InAppNotificationManager.showNotification(
                    this@IGprofileCheckUserNotifsWorker.applicationContext,
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_blocked_you_title
                    ),
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_blocked_you_subtitle
                    )
                )
                // Stamping the shared key here starts both the 2-hour and the 8-hour cooldowns.
                appStorage.storeObject("LastStalkerNotificationTime", Date())
            } else if (lostFollowerNotifications.isNotEmpty() && canNotification) {
                statisticsRepository.deleteNotification(NotificationTypes.LOST_FOLLOWERS)
                InAppNotificationManager.showNotification(
                    this@IGprofileCheckUserNotifsWorker.applicationContext,
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_stopped_following_you_title
                    ),
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_stopped_following_you_subtitle
                    )
                )
                appStorage.storeObject("LastStalkerNotificationTime", Date())
            } else if (newFollowerNotifications.isNotEmpty() && canNotification) {
                statisticsRepository.deleteNotification(NotificationTypes.NEW_FOLLOWERS)
                InAppNotificationManager.showNotification(
                    this@IGprofileCheckUserNotifsWorker.applicationContext,
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_started_following_you_title
                    ),
                    this@IGprofileCheckUserNotifsWorker.appContext.getString(
                        R.string.followerpluskf_notification_started_following_you_subtitle
                    )
                )
                appStorage.storeObject("LastStalkerNotificationTime", Date())
            } else {
                //Come on
                val appLastOpenMinutes = 60 * 24
                // If this key has never been stored, lastAppOpen is null and the reminder is never
                // shown.
                val lastAppOpen = appStorage.getObject(
                    "AppLastOpenTime",
                    Date::class.java,
                    null
                )

                // Requires more than 1440 whole minutes since the stored time. Overwriting the key
                // with now delays the next reminder by at least another day.
                if (lastAppOpen != null && (Date().time - lastAppOpen.time) / 60000 > appLastOpenMinutes && checkIfInDay()) {
                    appStorage.storeObject("AppLastOpenTime", Date())
                    InAppNotificationManager.showNotification(
                        applicationContext,
                        appContext.getString(R.string.followerpluskf_notification_title_come_on),
                        appContext.getString(R.string.followerpluskf_notification_subtitle_comne_on)
                    )
                }

            }

        }
        // await rethrows any failure from the block.
        jobs.await()

        return@coroutineScope Result.success()
    }


}
