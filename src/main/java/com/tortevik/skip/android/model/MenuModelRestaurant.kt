/*
 * Pairs a station string with a nested MenuModelStation, both read-only after construction.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep

@Keep
data class MenuModelRestaurant(
    val station: String,
    val menu: MenuModelStation
)
