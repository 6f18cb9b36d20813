package com.melvibex.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.IRepository
import com.melvibex.asdk.ReaportsSDK
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import core.AppPrefs

class IGprofileUserFollowersAndFollowingsWorker(appContext: Context, workParams: WorkerParameters) : CoroutineWorker(appContext, workParams) {
    private val repository: IRepository = ReaportsSDK.getRepository()

    override suspend fun doWork(): Result {
        // Fetches on every run, with no elapsed-time check.
        coroutineScope {
            val jobs = async {
                // userId is null when defaultUser is unset and is passed on as is.
                val userId = BaseActivity.defaultUser?.userId
                repository.getUserFollowersAndFollowingsOnlyBatch(userId)
            }

            // await will throw an exception if a download fails, which CoroutineWorker will treat as a failure
            jobs.await()
        }

        // If await throws, this line is never reached and the flag stays stored.
        AppPrefs.getInstance().remove("RunningTaskForUserFollowersAndFollowings")

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }
}
