package com.melvibex.app.models

/** One search entry of the app user [userId]: the user that was opened from the search. */
class SearchHistoryEntityModel(
    var id: Long? = null,
    var userId: Long? = null,
    var pk: Long? = null,
    var username: String? = null,
    var full_name: String? = null,
    var profile_pic_url: String? = null,
    var time: Long = System.currentTimeMillis()
)
