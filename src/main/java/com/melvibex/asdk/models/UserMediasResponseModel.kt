package com.melvibex.asdk.models

/** Body of feed/user/{id}: one page of a user's posts. */
class UserMediasResponseModel {
    var items: List<MediaItemModel>? = null
    var num_results: Int? = null
    var next_max_id: String? = null
    var more_available: Boolean? = null
    var status: String? = null
}
