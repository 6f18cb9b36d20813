/*
 * Purchase-result callback that ignores the Boolean it receives and does nothing.
 */
package com.melvibex.app.view.fragments

internal object NoopBooleanCallback : (Boolean) -> Unit {
    override fun invoke(isPremiumNow: Boolean) {
        // no-op
    }
}
