/*
 * Use case contract invoked with a customer id, coordinates and a timestamp string.
 */
package com.tortevik.skip.android.domain

abstract class UpdateLocationUseCase   {
    abstract suspend operator fun invoke(customerId: String, latitude: Double, longitude: Double, timestamp: String): Result<String>
}
