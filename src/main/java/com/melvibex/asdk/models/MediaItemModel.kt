package com.melvibex.asdk.models

/** A post or story item; media_type 1 is an image, 2 a video, 8 an album. */
class MediaItemModel {
    var pk: Long? = null
    var id: String? = null
    var code: String? = null
    var media_type: Int? = null
    var taken_at: Long? = null
    var user: UserShort? = null
    var like_count: Int? = null
    var comment_count: Int? = null
    var view_count: Int? = null
    var viewer_count: Int? = null
    var image_versions2: ImageVersions? = null
    var video_versions: List<VideoVersion>? = null
}
