/*
 * Stores a restaurant's weekly hours as fourteen plain strings, an open and close value per day.
 */
package com.tortevik.skip.android.model

/**
 * The time format is not checked; values are kept as given.
 */
data class RestOpeningHours(
        val openMon: String,
        val closeMon: String,
        val openTue: String,
        val closeTue: String,
        val openWed: String,
        val closeWed: String,
        val openThu: String,
        val closeThu: String,
        val openFri: String,
        val closeFri: String,
        val openSat: String,
        val closeSat: String,
        val openSun: String,
        val closeSun: String
)
