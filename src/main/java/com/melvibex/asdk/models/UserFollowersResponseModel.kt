package com.melvibex.asdk.models

/** Body of friendships/{id}/followers and following: one page of users. */
class UserFollowersResponseModel {
    var users: List<UserShort>? = null
    var next_max_id: String? = null
    var big_list: Boolean? = null
    var status: String? = null
}
