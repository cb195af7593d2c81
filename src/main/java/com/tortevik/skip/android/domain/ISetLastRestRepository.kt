package com.tortevik.skip.android.domain

/**
 * Only customerId may be null, while restaurant and time are required.
 */
interface ISetLastRestRepository  {
    suspend fun setLastRest(customerId: String, lastRestaurant: String, lastRestaurantTime: String): Result<String>
}
