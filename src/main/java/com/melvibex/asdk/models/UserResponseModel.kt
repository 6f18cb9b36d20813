/*
 * Wraps the signed-in account's profile.
 */
package com.melvibex.asdk.models

/** Body of accounts/current_user. */
class UserResponseModel {
    var user: UserDetailModel? = null
    var status: String? = null
}
