/*
 * Callback that ignores the account it receives and recreates the fragment's host activity;
 * requireActivity throws if the fragment is detached by then.
 */
package com.melvibex.app.view.fragments

import com.melvibex.asdk.database.models.AppUserModel

internal class RecreateActivityCallback(
    private val fragment: HomeNewFragment
) : (AppUserModel?) -> Unit {
    override fun invoke(user: AppUserModel?) {
        fragment.requireActivity().recreate()
    }
}
