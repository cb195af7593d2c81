/*
 * Immutable value holding one station's name plus integer fields for online status and service
 * options.
 */
package com.tortevik.skip.data.api.model

data class StationData(
        val stationName: String,
        val online: Int,
        val canPreOrder: Int,
        val canTakeAway: Int,
        val canServeSelf: Int,
        val canServeTable: Int
)
