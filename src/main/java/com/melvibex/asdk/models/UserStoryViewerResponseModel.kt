package com.melvibex.asdk.models

/** Body of media/{id}/list_reel_media_viewer: one page of a story's viewers. */
class UserStoryViewerResponseModel {
    var users: List<UserShort>? = null
    var user_count: Int? = null
    var next_max_id: String? = null
    var status: String? = null
}
