package com.melvibex.app

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melvibex.app.storyviewer.StoryViewActivity
import com.melvibex.app.view.activities.BaseActivity
import com.melvibex.app.view.activities.MainActivity
import com.melvibex.app.view.activities.SettingsActivity
import com.melvibex.asdk.ReaportsSDK
import com.melvibex.asdk.database.models.AppUserModel
import core.AppPrefs
import instagram.InstagramStandIn
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast

/** The app's start, sign-in, home, story tray, account switch and language. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    companion object {
        val standIn = InstagramStandIn()

        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            System.setProperty("instagram.api.url", standIn.start())
        }

        @JvmStatic
        @AfterClass
        fun stopStandIn() = standIn.stop()

        /** Runs the main looper until cond holds (5 s at most). */
        fun waitFor(cond: () -> Boolean) {
            // The deadline uses wall-clock time. Each round idles the main looper, then sleeps 10
            // ms so work on other threads can post its results back.
            val end = System.currentTimeMillis() + 5000
            while (!cond() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // cond is checked once more, so a timeout fails the test with an assertion instead of
            // returning quietly.
            assertTrue(cond())
        }

        /** The view of the dialog fragment with that tag, searched through the fragments' children. */
        fun dialogView(activity: FragmentActivity, tag: String): View {
            // Searches depth first: the tag in this manager first, otherwise the first match found
            // through each fragment's child manager.
            fun find(fm: FragmentManager): Fragment? =
                fm.findFragmentByTag(tag) ?: fm.fragments.firstNotNullOfOrNull { find(it.childFragmentManager) }
            // Showing a dialog fragment is not immediate, so this waits until the fragment exists
            // and also has a view.
            waitFor { find(activity.supportFragmentManager)?.view != null }
            return find(activity.supportFragmentManager)!!.requireView()
        }

        /**
         * Returns null when the id is not in the current layout.
         */
        fun text(activity: FragmentActivity, id: Int) = activity.findViewById<TextView>(id)?.text?.toString()

        /** The session a previous run stored; the app's start hands its cookie to the SDK. */
        fun storedSession(vararg users: AppUserModel): ActivityController<MainActivity> {
            val prefs = AppPrefs.getInstance()
            // All given users are stored. The first one becomes current through its userId under
            // CurrentUserInstaId, its uid and its cookie.
            prefs.storeObject("AppUsers", users)
            prefs.putString("CurrentUserInstaId", users[0].userId.toString())
            prefs.putInt("CurrentUserId", users[0].uid)
            prefs.putString("instaCookie", users[0].cookie)
            // False keeps home from restarting MainActivity on its first resume.
            prefs.putBoolean("LanguageChange", false)
            ReaportsSDK.init(RuntimeEnvironment.getApplication(), users[0].cookie)
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Returns only once home shows a full name, so callers start on a loaded screen.
            home(controller.get())
            return controller
        }

        private fun home(activity: FragmentActivity): MainActivity {
            waitFor { !text(activity, R.id.followerpluskf_fullNameText).isNullOrEmpty() }
            return activity as MainActivity
        }

        private fun user(uid: Int, pk: Long, cookie: String) =
            AppUserModel().apply { this.uid = uid; userId = pk; this.cookie = cookie; userName = "u$pk" }
    }

    @Test
    fun signInRefusesAnEmptyCookieThenShowsHomeOnceOnline() {
        AppPrefs.getInstance().putBoolean("LanguageChange", false)
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // Clears the active network before start and keeps the previous info in online for
        // restoring later.
        connectivity.setActiveNetworkInfo(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no stored session, no nav host fragment is made; only the dialog tagged "login" is
        // shown.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.followerpluskf_navHost))
        val login = dialogView(activity, "login")
        login.findViewById<Button>(R.id.followerpluskf_signInButton).performClick()
        assertEquals(activity.getString(R.string.followerpluskf_cookie_empty), ShadowToast.getTextOfLatestToast())
        assertNull(AppPrefs.getInstance().getString("instaCookie"))

        login.findViewById<EditText>(R.id.followerpluskf_cookieInput).setText(standIn.cookie)
        login.findViewById<Button>(R.id.followerpluskf_signInButton).performClick()
        // Signing in with a valid cookie while offline reaches the home layout but leaves the name
        // empty and shows the offline toast.
        waitFor { activity.findViewById<View>(R.id.followerpluskf_fullNameText) != null }
        assertEquals(activity.getString(R.string.followerpluskf_internet_not_available), ShadowToast.getTextOfLatestToast())
        assertEquals("", text(activity, R.id.followerpluskf_fullNameText))

        connectivity.setActiveNetworkInfo(online)
        // Restoring the network and calling onAvailable on every registered callback lets home
        // load with no further action.
        connectivity.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        home(activity)
        assertEquals(
            listOf("Melvi Me", "melvi.me", "5", "4"),
            listOf(R.id.followerpluskf_fullNameText, R.id.followerpluskf_userNameText, R.id.followerpluskf_followerCountText,
                R.id.followerpluskf_followingCountText).map { text(activity, it) }
        )
        // This count is filled later than the profile, so the test waits for it separately.
        waitFor { text(activity, R.id.followerpluskf_newFollowerCountText) == "0" }
        assertEquals("100", AppPrefs.getInstance().getString("CurrentUserInstaId"))
        // The signed-in account is stored as the only user, with id 100.
        assertEquals(listOf(100L), BaseActivity.getStoredUsers().map { it.userId })
    }

    @Test
    fun trayUserOpensTheirStories() {
        val activity = storedSession(user(1, 100, standIn.cookie)).get()
        val tray = activity.findViewById<RecyclerView>(R.id.followerpluskf_storiesRecyclerView)
        waitFor { tray.childCount == 2 }
        assertEquals("ana.k", (tray.getChildAt(0).findViewById<TextView>(R.id.followerpluskf_storyUserName)).text)
        // Once ana.k has closed her account, her stories don't load (404) and the tap opens nothing
        standIn.setClosed(101, true)
        tray.getChildAt(0).performClick()
        // A fixed 50 rounds of idling are used instead of waitFor, because the expected outcome is
        // that nothing happens. After about half a second, no activity may have been started.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        standIn.setClosed(101, false)
        assertNull(shadowOf(activity).peekNextStartedActivity())
        tray.getChildAt(0).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // nextStartedActivity takes the intent off the queue, unlike the peekNextStartedActivity
        // used while waiting.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(StoryViewActivity::class.java.name, intent.component?.className)

        val viewer = Robolectric.buildActivity(StoryViewActivity::class.java, intent).setup().get()
        assertEquals("ana.k", text(viewer, R.id.followerpluskf_storyViewUserName))
        // The position reads as current/total. Each tap on the image moves to the next item, and a
        // tap on the last item finishes the viewer.
        assertEquals("1/2", text(viewer, R.id.followerpluskf_storyViewPosition))
        viewer.findViewById<ImageView>(R.id.followerpluskf_storyViewImage).performClick()
        assertEquals("2/2", text(viewer, R.id.followerpluskf_storyViewPosition))
        viewer.findViewById<ImageView>(R.id.followerpluskf_storyViewImage).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun switchRestartsOnTheOtherAccount() {
        val activity = storedSession(user(1, 100, standIn.cookie), user(2, 101, "sessionid=standin-session-2")).get()
        activity.findViewById<ImageView>(R.id.followerpluskf_addUserButton).performClick()
        val accounts = dialogView(activity, "userChange").findViewById<LinearLayout>(R.id.followerpluskf_accountList)
        // Choosing the second stored account finishes this activity and starts MainActivity in a
        // fresh task, with that account as current.
        accounts.getChildAt(1).performClick()
        waitFor { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertEquals("101", AppPrefs.getInstance().getString("CurrentUserInstaId"))

        val next = home(Robolectric.buildActivity(MainActivity::class.java, intent).setup().get())
        assertEquals("ana.k", text(next, R.id.followerpluskf_userNameText))
    }

    @Test
    fun addedAccountIsStoredAndShown() {
        val controller = storedSession(user(1, 100, standIn.cookie))
        controller.get().findViewById<ImageView>(R.id.followerpluskf_addUserButton).performClick()
        dialogView(controller.get(), "userChange").findViewById<Button>(R.id.followerpluskf_addAccountButton).performClick()
        val login = dialogView(controller.get(), "login")
        login.findViewById<EditText>(R.id.followerpluskf_cookieInput).setText("sessionid=nope")
        login.findViewById<Button>(R.id.followerpluskf_signInButton).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == controller.get().getString(R.string.followerpluskf_sign_in_failed) }
        assertEquals(listOf(standIn.cookie, standIn.cookie), listOf(AppPrefs.getInstance().getString("instaCookie"), ReaportsSDK.cookie))
        login.findViewById<EditText>(R.id.followerpluskf_cookieInput).setText("sessionid=standin-session-2")
        login.findViewById<Button>(R.id.followerpluskf_signInButton).performClick()
        waitFor { AppPrefs.getInstance().getString("CurrentUserInstaId") == "101" }
        // The added account gets the next uid, 2, and is stored after the first. The same activity
        // then switches its home to that account.
        assertEquals(listOf(1 to 100L, 2 to 101L), BaseActivity.getStoredUsers().map { it.uid to it.userId })
        waitFor { text(controller.get(), R.id.followerpluskf_userNameText) == "ana.k" }
    }

    @Test
    fun lostSessionSignsOut() {
        // Prefs and the SDK are set before setup runs the activity's creation, so it starts with
        // an expired cookie.
        val activity = Robolectric.buildActivity(MainActivity::class.java).also {
            AppPrefs.getInstance().putBoolean("LanguageChange", false)
            AppPrefs.getInstance().putString("CurrentUserInstaId", "100")
            AppPrefs.getInstance().putString("instaCookie", "sessionid=expired")
            ReaportsSDK.init(RuntimeEnvironment.getApplication(), "sessionid=expired")
        }.setup().get()
        waitFor { activity.isFinishing }
        assertEquals(activity.getString(R.string.followerpluskf_user_automatically_logout), ShadowToast.getTextOfLatestToast())
        assertNull(AppPrefs.getInstance().getString("instaCookie"))
        val next = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        dialogView(next, "login")
    }

    @Test
    fun languageChangeRestartsMainActivityOnce() {
        val controller = storedSession(user(1, 100, standIn.cookie))
        val activity = controller.get()
        activity.findViewById<ImageView>(R.id.followerpluskf_settingsButton).performClick()
        val settingsIntent = shadowOf(activity).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        // Choosing German in settings and finishing that screen does not touch MainActivity until
        // MainActivity resumes.
        settings.findViewById<RadioGroup>(R.id.followerpluskf_languageGroup).check(R.id.followerpluskf_languageDe)
        settings.finish()

        // Pausing and resuming runs the check on resume, so MainActivity starts itself again and
        // finishes.
        controller.pause().resume()
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(activity.isFinishing)
        val next = Robolectric.buildActivity(MainActivity::class.java, restart).setup()
        // The restarted activity does not restart again on resume, and its home tab shows the
        // German label.
        next.pause().resume()
        assertNull(shadowOf(next.get()).nextStartedActivity)
        assertEquals("Start", next.get().findViewById<Button>(R.id.followerpluskf_homeTab).text)
    }
}
