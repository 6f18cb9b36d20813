package com.melvibex.asdk.models

/** The image sizes of a media item (image_versions2). */
class ImageVersions {
    var candidates: List<ImageCandidate>? = null
}

/** One image size. */
class ImageCandidate {
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
}
