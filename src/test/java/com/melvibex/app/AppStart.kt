package com.melvibex.app

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.melvibex.app.AppStartTest.Companion.dialogView
import com.melvibex.app.AppStartTest.Companion.waitFor
import com.melvibex.app.view.activities.MainActivity
import instagram.InstagramStandIn
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (`mvn -q test -Dtest=AppStart -Dstart=true`): starts the app's MainActivity
 * under Robolectric against the Instagram stand-in on localhost, signs in with the stand-in's cookie and
 * prints what the screens show. Without -Dstart it does nothing.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        private val standIn = InstagramStandIn()

        @JvmStatic
        @BeforeClass
        fun startStandIn() {
            if (System.getProperty("start") != null) System.setProperty("instagram.api.url", standIn.start())
        }

        /** One line per group of texts (a row of the screen), visible views only. */
        private fun lines(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is ViewGroup && (0 until v.childCount).any { v.getChildAt(it) is ViewGroup } ->
                (0 until v.childCount).flatMap { lines(v.getChildAt(it)) }
            v is ViewGroup -> listOf((0 until v.childCount).flatMap { lines(v.getChildAt(it)) }.joinToString("  "))
                .filter { it.isNotBlank() }
            v is TextView -> listOfNotNull((v.text?.takeIf { it.isNotEmpty() } ?: v.hint)?.toString())
            else -> emptyList()
        }
    }

    @Test
    fun start() {
        assumeTrue(System.getProperty("start") != null)
        var activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val login = dialogView(activity, "login")
        println("== Sign-in\n" + lines(login).joinToString("\n"))
        login.findViewById<EditText>(R.id.followerpluskf_cookieInput).setText(standIn.cookie)
        login.findViewById<Button>(R.id.followerpluskf_signInButton).performClick()
        val shown = { a: MainActivity -> a.findViewById<TextView>(R.id.followerpluskf_fullNameText)?.text?.isNotEmpty() == true }
        waitFor { activity.isFinishing || shown(activity) }
        // Home restarts MainActivity on its first resume (the "LanguageChange" default).
        shadowOf(activity).nextStartedActivity?.let { activity = Robolectric.buildActivity(MainActivity::class.java, it).setup().get() }
        waitFor { shown(activity) }
        waitFor { activity.findViewById<View>(R.id.followerpluskf_storiesProgressLayout).visibility == View.GONE }
        println("== Home\n" + lines(activity.window.decorView).joinToString("\n"))
    }
}
