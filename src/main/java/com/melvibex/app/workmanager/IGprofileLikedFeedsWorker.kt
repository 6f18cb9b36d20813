package com.melvibex.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.IRepository
import com.melvibex.asdk.ReaportsSDK
import java.util.Date
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import core.AppPrefs

class IGprofileLikedFeedsWorker(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {
    private val repository: IRepository = ReaportsSDK.getRepository()

    override suspend fun doWork(): Result {
        // refresh only if last update was done 23 hours ago.
        val lastUpdated =
            AppPrefs.getInstance().getObject("RefreshLikedFeedsWorkManager_LastCompletedTime", Date::class.java, null)

        // Whole minutes since the last stored run; 1380 minutes is 23 hours, so 1410 (23h30m)
        // refreshes and exactly 1380 does not. With no stored time (it never ran), it refreshes.
        if (lastUpdated == null || (Date().getTime() - lastUpdated.getTime()) / 60000 > 1380) {
            coroutineScope {
                val jobs = async {
                    val userId = BaseActivity.defaultUser?.userId
                    repository.getLikedFeedsBatch(userId)
                }

                // await will throw an exception if a download fails, which CoroutineWorker will treat as a failure
                jobs.await()

                // Reached only after await returns, so a failed fetch keeps the old time.
                AppPrefs.getInstance().storeObject("RefreshLikedFeedsWorkManager_LastCompletedTime", Date())
            }
        }

        AppPrefs.getInstance().remove("RunningTaskForLikedFeeds")

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
