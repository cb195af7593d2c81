/*
 * Holds a station's name together with five integer values, with no logic of its own.
 */
package com.tortevik.skip.android.domain.model

public data class StationRepo (
    val stationName: String,
    val online: Int,
    val canPreOrder: Int,
    val canTakeAway: Int,
    val canServeSelf: Int,
    val canServeTable: Int
)
