/*
 * One page of a media's comments; the media batch follows next_max_id until it is null and joins
 * the pages.
 */
package com.melvibex.asdk.models

/** Body of media/{id}/comments: one page of comments. */
class CommentsResponseModel {
    var comments: List<Comment>? = null
    var comment_count: Int? = null
    var next_max_id: String? = null
    var has_more_comments: Boolean? = null
    var status: String? = null

    /** One comment. */
    class Comment {
        /**
         * Comment id; the media batch compares it with the stored comments to find deleted ones.
         */
        var pk: String? = null
        var text: String? = null
        var created_at: Long? = null
        var user_id: Long? = null
        var user: UserShort? = null
    }
}
