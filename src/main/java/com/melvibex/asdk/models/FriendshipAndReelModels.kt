package com.melvibex.asdk.models

/** Body of friendships/show/{id} (and one entry of show_many): how the account and a user follow each other. */
class FriendshipStatusModel {
    var following: Boolean? = null
    var followed_by: Boolean? = null
    var blocking: Boolean? = null
    var is_private: Boolean? = null
    var incoming_request: Boolean? = null
    var outgoing_request: Boolean? = null
    var status: String? = null
}

/** Body of friendships/show_many: the statuses by user id. */
class FriendshipStatusManyResponseModel {
    var friendship_statuses: Map<String, FriendshipStatusModel>? = null
    var status: String? = null
}

/** Body of friendships/create/{id} and destroy/{id}: the status after the change. */
class FriendshipResponseModel {
    var friendship_status: FriendshipStatusModel? = null
    var status: String? = null
}

/** Body of feed/reels_media: reels by reel id (a user's pk, "highlight:..." or "archiveDay:..."). */
class ReelsMediaResponseModel {
    var reels: Map<String, UserStoryResponseModel>? = null
    var status: String? = null
}

/** Body of archive/reel/day_shells: one page of the days of the account's story archive. */
class StoryArchiveResponseModel {
    var items: List<DayShell>? = null
    var more_available: Boolean? = null
    var next_max_id: String? = null
    var status: String? = null

    /** One archive day; its id is a reel id for reels_media. */
    class DayShell {
        var id: String? = null
        var timestamp: Long? = null
        var media_count: Int? = null
    }
}
