/*
 * On creation, rebuilds the signed-in account from preferences. It then either shows the sign-in
 * dialog, whose callback calls showHome, or puts a navigation host into the container. The two tab
 * buttons move within that host. refreshData chains six background workers as one unique work,
 * sets their running flags first and mirrors the chain's progress in the shared refreshRunning
 * value.
 */
package com.melvibex.app.view.activities

import android.os.Bundle
import android.widget.Button
import androidx.navigation.NavOptions
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.navigation.fragment.NavHostFragment
import app.stories.LoginDialogFragment
import app.viewmodel.MainViewModel
import com.melvibex.app.R
import com.melvibex.app.workmanager.IGprofileLikedFeedsWorker
import com.melvibex.app.workmanager.IGprofileTaggedFeedsWorker
import com.melvibex.app.workmanager.IGprofileUserFollowersAndFollowingsWorker
import com.melvibex.app.workmanager.IGprofileUserFriendshipWorker
import com.melvibex.app.workmanager.IGprofileUserMediaListOnlyWorker
import com.melvibex.app.workmanager.RefreshStoriesWorkManager
import com.melvibex.asdk.database.models.AppUserModel
import core.AppPrefs

/**
 * The launcher: restores the stored account and shows home and the engagement menu, or asks to
 * sign in when no session is stored.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.followerpluskf_activity_main)
        // Setting currentUser also hands the account, or null, to the SDK repository.
        currentUser = restoreUser()
        if (currentUser == null) {
            // After recreation the fragment manager restores the dialog itself, so it is shown
            // only on a fresh start and no second copy appears.
            if (savedInstanceState == null) {
                LoginDialogFragment.newInstance(MainViewModel(null)) { showHome() }
                    .show(supportFragmentManager, "login")
            }
        } else if (supportFragmentManager.findFragmentById(R.id.followerpluskf_navHost) == null) {
            // Runs only while the container is still empty, so after recreation the restored host
            // and its back stack are kept.
            showHome()
        }
        findViewById<Button>(R.id.followerpluskf_homeTab).setOnClickListener {
            // Pops back to home and keeps home itself; nothing happens while no host exists, such
            // as during sign-in.
            navController()?.popBackStack(R.id.followerpluskf_homeFragment, false)
        }
        findViewById<Button>(R.id.followerpluskf_engagementTab).setOnClickListener {
            // Single-top launch avoids stacking a second engagement screen when one is already on
            // top.
            navController()?.navigate(
                R.id.followerpluskf_engagementFragment, null,
                NavOptions.Builder().setLaunchSingleTop(true).build()
            )
        }
    }

    /** The account that addNewUser or the sign-in stored, or null without a session. */
    private fun restoreUser(): AppUserModel? {
        val prefs = AppPrefs.getInstance()
        val cookie = prefs.getString("instaCookie")
        val instaId = prefs.getString("CurrentUserInstaId")?.toLongOrNull()
        // A session needs both a non-empty cookie and a numeric Instagram id; missing either one
        // gives null.
        if (cookie.isNullOrEmpty() || instaId == null) return null
        return AppUserModel().apply {
            userId = instaId
            // A missing local id reads as 0.
            uid = prefs.getInt("CurrentUserId", 0)
            userName = prefs.getString("CurrentUserName")
            this.cookie = cookie
        }
    }

    private fun showHome() {
        val host = NavHostFragment.create(R.xml.followerpluskf_nav_graph)
        supportFragmentManager.beginTransaction()
            .replace(R.id.followerpluskf_navHost, host)
            .setPrimaryNavigationFragment(host)
            .commit()
    }

    private fun navController() =
        (supportFragmentManager.findFragmentById(R.id.followerpluskf_navHost) as? NavHostFragment)?.navController

    /**
     * Syncs the account in the background: the data workers run one after another, each clearing
     * its "RunningTaskFor..." flag, and refreshRunning stays true until the last has ended.
     */
    fun refreshData() {
        val flags = listOf("Followers", "UserFollowersAndFollowings", "MediaListOnly", "Story", "LikedFeeds", "TaggedFeeds")
        // The flags are set before enqueueing, so they already read true while the chain waits to
        // start.
        flags.forEach { AppPrefs.getInstance().putBoolean("RunningTaskFor$it", true) }
        fun request(worker: Class<out ListenableWorker>) =
            OneTimeWorkRequest.Builder(worker).addTag("AllWorkers").addTag("MainDataWorkers").build()
        val workManager = WorkManager.getInstance(this)
        // KEEP means that a call while the chain is still pending or running leaves it as it is
        // and adds no second chain.
        workManager.beginUniqueWork("MainDataWorkers", ExistingWorkPolicy.KEEP, request(IGprofileUserFriendshipWorker::class.java))
            .then(request(IGprofileUserFollowersAndFollowingsWorker::class.java))
            .then(request(IGprofileUserMediaListOnlyWorker::class.java))
            .then(request(RefreshStoriesWorkManager::class.java))
            .then(request(IGprofileLikedFeedsWorker::class.java))
            .then(request(IGprofileTaggedFeedsWorker::class.java))
            .enqueue()
        refreshRunning.value = true
        // The check waits for a non-empty list, since the LiveData can first deliver no infos. A
        // failed or cancelled worker also counts as finished.
        workManager.getWorkInfosForUniqueWorkLiveData("MainDataWorkers").observe(this) { infos ->
            if (infos.isNotEmpty() && infos.all { it.state.isFinished }) refreshRunning.value = false
        }
    }
}
