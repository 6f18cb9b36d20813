/*
 * Stops the swipe-to-refresh spinner in the given root view; it runs on the main thread shortly
 * after a pull.
 */
package com.melvibex.app.view.fragments

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import core.ViewIds

internal class RefreshStopCoroutine(
    private val fragment: HomeNewFragment,
    private val root: View
) {
    fun run() {
        // Skipped once the fragment is detached, so a late run touches nothing.
        if (fragment.isAdded) {
            root.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)
                .isRefreshing = false
        }
    }
}
