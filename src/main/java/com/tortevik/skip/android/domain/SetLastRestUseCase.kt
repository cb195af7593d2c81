/*
 * Use case contract invoked with a customer's last restaurant and its time string.
 */
package com.tortevik.skip.android.domain

abstract class SetLastRestUseCase  {
    abstract suspend operator fun invoke(customerId: String, lastRestaurant: String, lastRestaurantTime: String): Result<String>
}
