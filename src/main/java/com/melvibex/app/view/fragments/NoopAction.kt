/*
 * Zero-argument callback whose invoke does nothing, passed where a purchase dialog needs no
 * follow-up.
 */
package com.melvibex.app.view.fragments

internal object NoopAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
