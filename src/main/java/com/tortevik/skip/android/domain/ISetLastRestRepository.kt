/*
 * Declares a suspending call recording a customer's last restaurant and its time string.
 */
package com.tortevik.skip.android.domain

interface ISetLastRestRepository  {
    suspend fun setLastRest(customerId: String, lastRestaurant: String, lastRestaurantTime: String): Result<String>
}
