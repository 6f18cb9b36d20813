package com.melvibex.asdk.models

/** Body of a follower list ordered by interaction: one page of users. */
class LeastInteractedFollowersResponseModel {
    var users: List<UserShort>? = null
    var next_max_id: String? = null
    var big_list: Boolean? = null
    var status: String? = null
}
