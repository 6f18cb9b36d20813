package com.melvibex.asdk.models

/** Body of feed/reels_tray: users that have stories. */
class StoryUserListResponseModel {
    var tray: List<TrayItem>? = null
    var status: String? = null

    /** One tray entry. */
    class TrayItem {
        var id: String? = null
        var user: UserShort? = null
    }
}
