package com.melvibex.asdk.models

/** Body of feed/user/{id}/reel_media: one user's current stories. */
class UserStoryResponseModel {
    var id: String? = null
    var user: UserShort? = null
    var items: List<MediaItemModel>? = null
    var status: String? = null
}
