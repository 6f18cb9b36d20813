/*
 * Likers of one media; the media batch reads only this one page.
 */
package com.melvibex.asdk.models

/** Body of media/{id}/likers. */
class MediaLikersResponseModel {
    var users: List<UserShort>? = null
    var user_count: Int? = null
    var next_max_id: String? = null
    var status: String? = null
}
