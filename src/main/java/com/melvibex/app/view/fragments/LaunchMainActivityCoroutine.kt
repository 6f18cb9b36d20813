/*
 * Restarts the app on MainActivity in a new, cleared task and finishes the fragment's current
 * activity; used after switching to another stored account.
 */
package com.melvibex.app.view.fragments

import android.content.Intent
import com.melvibex.app.view.activities.MainActivity

internal class LaunchMainActivityCoroutine(
    private val fragment: HomeNewFragment
) {
    fun run() {
        val mainActivityInstance = Intent(fragment.context, MainActivity::class.java)
        mainActivityInstance.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        fragment.startActivity(mainActivityInstance)
        fragment.activity?.finish()
    }
}
