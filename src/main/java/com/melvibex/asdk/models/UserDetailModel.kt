package com.melvibex.asdk.models

/** A user's profile with its counts (users/{id}/info and current_user). */
class UserDetailModel : UserShort() {
    var follower_count: Int? = null
    var following_count: Int? = null
    var media_count: Int? = null
}
