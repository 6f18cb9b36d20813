package com.melvibex.app.view.fragments

/**
 * Purchase action that does nothing, so no list opens afterwards.
 */
internal object NoopActionOne : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
