package com.melvibex.app.models

/**
 * One counted item of a screen: a count, or a title with its icon.
 */
class FollowerDataItemModel(var count: Int = 0, var title: String? = null, var icon: Int = 0)
