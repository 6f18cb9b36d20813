package com.melvibex.asdk.models

import java.io.Serializable

/** One post or story item to show or download; travels in an Intent. */
class FeedNodeModel : Serializable {
    var __typename: String? = null
    var id: String? = null
    var isVideo: Boolean? = null
    var sourceUrl: String? = null
    var thumbnailUrl: String? = null
    var shortcode: String? = null
    var text: String? = null
    var timestamp: Long? = null
    var commentCount: Int? = null
    var userId: Long? = null
    var userName: String? = null
    var userProfilePicture: String? = null
    var fullName: String? = null
}
