/*
 * Fetches the default user's media list through the repository batch call and waits for it to
 * finish. It then clears the "RunningTaskForMediaListOnly" flag in AppPrefs and reports success.
 */
package com.melvibex.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.ReaportsSDK
import core.AppPrefs
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class IGprofileUserMediaListOnlyWorker(appContext: Context, workParams: WorkerParameters) :
    CoroutineWorker(appContext, workParams) {

    private val repository = ReaportsSDK.getRepository()

    override suspend fun doWork(): Result = coroutineScope {
        val result: Deferred<Unit> = async {
            repository.getUserMediaDataOnlyBatch(BaseActivity.defaultUser?.userId)
        }
        // A failure in the batch job is rethrown here and fails the worker
        result.await()

        val store: AppPrefs = AppPrefs.getInstance()
        // The flag is cleared only after the fetch returns, so if the fetch throws, the flag stays
        // set.
        store.remove("RunningTaskForMediaListOnly")
        Result.success()
    }
}
