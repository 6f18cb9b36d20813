package com.melvibex.asdk.models.queryhashmodels

/** GraphQL page of a user's followers (edge_followed_by) or followings (edge_follow). */
class FollowersResponseModel {
    var data: Data? = null
    var status: String? = null

    class Data {
        var user: User? = null
    }

    class User {
        var edge_followed_by: Edges? = null
        var edge_follow: Edges? = null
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
        var id: String? = null
        var username: String? = null
        var full_name: String? = null
        var profile_pic_url: String? = null
        var is_private: Boolean? = null
        var is_verified: Boolean? = null
    }
}
