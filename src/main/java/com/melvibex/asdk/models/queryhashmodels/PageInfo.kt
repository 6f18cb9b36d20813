package com.melvibex.asdk.models.queryhashmodels

/** GraphQL page_info of an edge list. */
class PageInfo {
    var has_next_page: Boolean? = null
    var end_cursor: String? = null
}
