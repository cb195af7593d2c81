/*
 * Declares a suspending update of a customer's latitude, longitude and timestamp string.
 */
package com.tortevik.skip.android.domain

interface IUpdateLocationRepository  {
    suspend fun updateLocation(customerId: String, latitude: Double, longitude: Double, timestamp: String): Result<String>
}
