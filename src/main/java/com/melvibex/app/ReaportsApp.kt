package com.melvibex.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.work.Configuration
import app.billing.BillingRepository
import com.melvibex.asdk.ReaportsSDK
import core.AppPrefs
import java.util.Date

/**
 * Starts the preferences and the SDK with the stored session cookie, and records the app's
 * opening. WorkManager starts on demand through Configuration.Provider.
 */
class ReaportsApp : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppPrefs.init(this)
        ReaportsSDK.init(this, AppPrefs.getInstance().getString("instaCookie"))
        AppPrefs.getInstance().storeObject("AppLastOpenTime", Date())
        appLifecycleObserver = AppLifecycleObserver()
        registerActivityLifecycleCallbacks(appLifecycleObserver)
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    /** currentState is true while at least one activity is started, i.e. the app is in the foreground. */
    class AppLifecycleObserver : ActivityLifecycleCallbacks {
        private var started = 0
        val currentState: Boolean get() = started > 0

        override fun onActivityStarted(activity: Activity) {
            started++
        }

        override fun onActivityStopped(activity: Activity) {
            started--
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        lateinit var appLifecycleObserver: AppLifecycleObserver
            private set

        private lateinit var instance: ReaportsApp

        internal fun billingManager() = BillingRepository.getInstance(instance)
    }
}
