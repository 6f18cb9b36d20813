/*
 * Wraps the profile that users/{id}/info returns.
 */
package com.melvibex.asdk.models

/** Body of users/{id}/info. */
class FriendDetailResponseModel {
    var user: UserDetailModel? = null
    var status: String? = null
}
