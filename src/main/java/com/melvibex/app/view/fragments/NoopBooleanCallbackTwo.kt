package com.melvibex.app.view.fragments

/**
 * Purchase callback that ignores the result, so nothing refreshes afterwards.
 */
internal object NoopBooleanCallbackTwo : (Boolean) -> Unit {
    override fun invoke(isPremiumNow: Boolean) {
        // no-op
    }
}
