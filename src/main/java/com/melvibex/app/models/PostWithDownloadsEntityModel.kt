package com.melvibex.app.models

/** A downloaded post: its id and the paths of the files saved from it. */
class PostWithDownloadsEntityModel(val postId: Int, val downloads: List<String>)
