/*
 * Holds one restaurant's identity, contact, location and ordering values, fixed at construction,
 * plus four reassignable fields: distance, split name, opening hours and stations.
 */
package com.tortevik.skip.android.model

/**
 * Equality and hashCode include the var properties, so reassigning one alters comparisons.
 */
data class RestInfoModel(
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
        val menuColor: String,
        val canPreOrder: Int,
        val canTakeAway: Int,
        val canServeSelf: Int,
        val canServeTable: Int,
        var locDistance: Double,
        var splitName: String,
        var openingHours: RestOpeningHours,
        var stations: List<StationsInfoModel>
)
