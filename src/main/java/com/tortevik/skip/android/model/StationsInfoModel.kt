/*
 * Holds a station's name alongside five integer values, as a plain data class.
 */
package com.tortevik.skip.android.model

data class StationsInfoModel(
    val stationName: String,
    val online: Int,
    val canPreOrder: Int,
    val canTakeAway: Int,
    val canServeSelf: Int,
    val canServeTable: Int
)
