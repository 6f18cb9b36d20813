package com.melvibex.app.view.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.google.firebase.firestore.FirebaseFirestore
import com.melvibex.verification.PurchaseVerificationStandIn
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import com.melvibex.asdk.models.FeedNodeModel
import core.AppPrefs
import core.AppProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/** The app's activities: the chosen language, the signed-in account and sign-out. */
open class BaseActivity : FragmentActivity() {

    override fun attachBaseContext(newBase: Context) {
        val language = AppPrefs.getInstance().getString("AppLanguage")
        if (language == null) {
            super.attachBaseContext(newBase)
        } else {
            val config = Configuration(newBase.resources.configuration)
            config.setLocale(Locale(language))
            super.attachBaseContext(newBase.createConfigurationContext(config))
        }
    }

    /** Forgets the signed-in account and restarts MainActivity, which then asks to sign in. */
    fun logout() {
        val prefs = AppPrefs.getInstance()
        prefs.storeObject("AppUsers", getStoredUsers().filter { it.userId != currentUser?.userId })
        listOf("CurrentUserInstaId", "CurrentUserId", "CurrentUserName", "instaCookie").forEach { prefs.remove(it) }
        currentUser = null
        startActivity(
            Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        finish()
    }

    fun openPost(block: () -> Unit) {
        block()
    }

    /** Asks the purchase verification server (a stand-in here, which refuses) whether the purchase is genuine. */
    fun verifyPurchase(purchase: Purchase, cb: (Boolean) -> Unit) = PurchaseVerificationStandIn.verify(purchase, cb)

    /**
     * Downloads url into the app's storage (files/downloads, named as the url's last segment) and records
     * it under url.hashCode() (MainViewModel.getDownloadedPost reads it). cb(true) on success, cb(false)
     * on failure. It blocks: call it off the main thread, as PagerStoryFragment does.
     */
    fun loadUrl(url: String?, cb: (Boolean) -> Unit) {
        val done = try {
            val file = File(File(filesDir, "downloads").apply { mkdirs() }, Uri.parse(url).lastPathSegment!!)
            (URL(url).openConnection() as HttpURLConnection).inputStream.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
            AppProvider.getDatabase().postDownloadsDao().insert(url.hashCode(), file.path)
            true
        } catch (e: Exception) {
            false
        }
        cb(done)
    }

    /** Opens a post or story item in PostViewActivity (on the main thread, whichever thread calls). */
    fun openFeedNode(node: FeedNodeModel) {
        runOnUiThread { startActivity(Intent(this, PostViewActivity::class.java).putExtra("postData", node)) }
    }

    companion object {
        val refreshRunning = MutableLiveData<Boolean>(false)

        /** The signed-in account, handed on to the SDK; defaultUser and getAppUser() are the same one. */
        var currentUser: AppUserModel? = null
            set(value) {
                field = value
                ReaportsSDK.getRepository().updateAppUser(value)
            }
        val defaultUser: AppUserModel? get() = currentUser

        fun getAppUser(): AppUserModel? = currentUser

        fun getFirestore() = FirebaseFirestore.getInstance()

        /** The accounts signed in on this device ("AppUsers"). */
        fun getStoredUsers(): List<AppUserModel> =
            AppPrefs.getInstance().getObject("AppUsers", Array<AppUserModel>::class.java, null).orEmpty().toList()
    }
}
