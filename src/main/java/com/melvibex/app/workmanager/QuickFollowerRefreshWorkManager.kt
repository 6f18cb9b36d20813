package com.melvibex.app.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.asdk.ReaportsSDK

/**
 * Fetches the "userDiffCount" newest followers and stores those not yet known as gained.
 */
class QuickFollowerRefreshWorkManager(appContext: Context, workParams: WorkerParameters) :
    CoroutineWorker(appContext, workParams) {

    override suspend fun doWork(): Result {
        val count = inputData.getInt("userDiffCount", 0)
        ReaportsSDK.getRepository().getNewFollowersQuick(BaseActivity.defaultUser?.userId, count)
        return Result.success()
    }
}
