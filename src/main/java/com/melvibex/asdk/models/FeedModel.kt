package com.melvibex.asdk.models

/** One page of a user's posts as FeedCallback reads it from GraphQL. */
class FeedModel {
    var hasNextPage: Boolean? = null
    var endCursor: String? = null
    var feedItems: ArrayList<FeedNodeModel>? = null
}
