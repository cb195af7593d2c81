/*
 * Holds four mutable counters, one for each badge status.
 */
package com.tortevik.skip.android.model

data class BadgeCountModel(
    var readyBadges : Int,
    var modifiedBadges : Int,
    var cancelledBadges : Int,
    var notReadyBadges : Int
)
