/*
 * Passes a customer's location update to the repository and returns the repository's Result as is,
 * so the caller gets either its Success or its Error.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.IUpdateLocationRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.UpdateLocationUseCase
import com.tortevik.skip.android.domain.exhaustive

class UpdateLocationUseCaseImpl(
        private val repository: IUpdateLocationRepository
) : UpdateLocationUseCase() {
    override suspend fun invoke(
            customerId: String,
            latitude: Double,
            longitude: Double,
            timestamp: String
    ): Result<String> =
            when (val result = repository.updateLocation(
                    customerId = customerId,
                    latitude = latitude,
                    longitude = longitude,
                    timestamp = timestamp
            )) {
                is Result.Success -> result
                is Result.Error -> result
            }.exhaustive
}
