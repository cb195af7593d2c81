package com.tortevik.skip.android.domain

/**
 * customerId may be null here but must be non-null for the repository.
 */
abstract class SetCustomerInfoUseCase  {
    abstract suspend operator fun invoke(customerId: String, email: String, displayName: String): Result<String>
}
