package com.melvibex.asdk.models

/** A user's profile with its counts (users/{id}/info and current_user). */
class UserDetailModel {
    var pk: Long? = null
    var username: String? = null
    var full_name: String? = null
    var profile_pic_url: String? = null
    var is_private: Boolean? = null
    var is_verified: Boolean? = null
    var follower_count: Int? = null
    var following_count: Int? = null
    var media_count: Int? = null
}
