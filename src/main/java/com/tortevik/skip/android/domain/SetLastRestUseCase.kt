package com.tortevik.skip.android.domain

abstract class SetLastRestUseCase  {
    /**
     * Only customerId may be null, the same as in the repository.
     */
    abstract suspend operator fun invoke(customerId: String, lastRestaurant: String, lastRestaurantTime: String): Result<String>
}
