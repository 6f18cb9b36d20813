package com.melvibex.asdk.models

/** A user as Instagram lists it in follower, liker, viewer and tray lists. */
open class UserShort {
    var pk: Long? = null
    var username: String? = null
    var full_name: String? = null
    var profile_pic_url: String? = null
    var is_private: Boolean? = null
    var is_verified: Boolean? = null
}
