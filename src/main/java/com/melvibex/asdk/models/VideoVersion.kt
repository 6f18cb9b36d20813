package com.melvibex.asdk.models

/** One video size of a media item (video_versions[]). */
class VideoVersion {
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
}
