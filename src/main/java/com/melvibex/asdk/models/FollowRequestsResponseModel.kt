package com.melvibex.asdk.models

/** Body of friendships/pending: one page of users. */
class FollowRequestsResponseModel {
    var users: List<UserShort>? = null
    var next_max_id: String? = null
    var big_list: Boolean? = null
    var status: String? = null
}
