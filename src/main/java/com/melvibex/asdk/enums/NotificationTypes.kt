package com.melvibex.asdk.enums

/** Kinds of stored notifications the sync writes. */
enum class NotificationTypes {
    BLOKCED_FOLLOWERS,
    NEW_FOLLOWERS,
    LOST_FOLLOWERS
}
