/*
 * Holds one restaurant's identity, contact, location, currency, display and service settings as an
 * immutable value, with no behaviour beyond what a Kotlin data class generates.
 */
package com.tortevik.skip.android.domain.model

/**
 * Equality, hashCode and copy use every field, including the fourteen opening and closing hour
 * strings, which are stored per weekday without parsing or checks. The visible and can flags are
 * Ints, and no range is enforced on them.
 */
data class RestInfoRepo(
    val restaurantIdInt: Int,
    val name: String,
    val companyName: String,
    val orgNumber: String,
    val address: String,
    val zip: String,
    val telephone: String,
    val city: String,
    val country: String,
    val supportEmail: String,
    val latitude: Double,
    val longitude: Double,
    val currency: String,

    // Opening hours
    val openMon: String, val closeMon: String,
    val openTue: String, val closeTue: String,
    val openWed: String, val closeWed: String,
    val openThu: String, val closeThu: String,
    val openFri: String, val closeFri: String,
    val openSat: String, val closeSat: String,
    val openSun: String, val closeSun: String,

    val menuColor: String,
    val visible: Int,

    val canServeSelf: Int,
    val canPreOrder: Int,
    val canTakeAway: Int,
    val canServeTable: Int
)
