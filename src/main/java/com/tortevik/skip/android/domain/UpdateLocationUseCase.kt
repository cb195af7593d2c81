package com.tortevik.skip.android.domain

/**
 * customerId is non-null here, unlike the nullable repository parameter.
 */
abstract class UpdateLocationUseCase   {
    abstract suspend operator fun invoke(customerId: String, latitude: Double, longitude: Double, timestamp: String): Result<String>
}
