/*
 * Declares a suspending check of whether a restaurant is open, as Result<Boolean>.
 */
package com.tortevik.skip.android.domain

interface IIsPlaceOpenRepository  {
    suspend fun isPlaceOpen(restaurantId: String): Result<Boolean>
}
