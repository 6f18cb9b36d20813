package com.melvibex.asdk.models.queryhashmodels

/** GraphQL page of a user's posts (edge_owner_to_timeline_media). */
class MediaListResponseModel {
    var data: Data? = null
    var status: String? = null

    class Data {
        var user: User? = null
    }

    class User {
        var edge_owner_to_timeline_media: Edges? = null
    }

    class Edges {
        var count: Int? = null
        var page_info: PageInfo? = null
        var edges: List<Edge>? = null
    }

    class Edge {
        var node: Node? = null
    }

    class Node {
        var __typename: String? = null
        var id: String? = null
        var shortcode: String? = null
        var is_video: Boolean? = null
        var display_url: String? = null
        var taken_at_timestamp: Long? = null
        var video_view_count: Int? = null
        var edge_media_to_comment: Count? = null
        var edge_media_preview_like: Count? = null
    }

    class Count {
        var count: Int? = null
    }
}
