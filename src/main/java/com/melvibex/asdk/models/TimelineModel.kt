package com.melvibex.asdk.models

/** Body of feed/timeline: one page of the home feed. */
class TimelineModel {
    var feed_items: List<FeedItem>? = null
    var next_max_id: String? = null
    var more_available: Boolean? = null
    var status: String? = null

    /** One feed entry; ads and suggestions have no media_or_ad. */
    class FeedItem {
        var media_or_ad: MediaItemModel? = null
    }
}
