/*
 * Use case contract invoked as a function to check whether a restaurant is open.
 */
package com.tortevik.skip.android.domain

abstract class IsPlaceOpenUseCase {
    abstract suspend operator fun invoke(restaurantId: String): Result<Boolean>
}
