/*
 * Creates a customer key by passing a customer id and an API version string to the repository, and
 * returns its Result as is.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.CreateCustomerKeyUseCase
import com.tortevik.skip.android.domain.ICreateCustomerKeyRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive

public class CreateCustomerKeyUseCaseImpl(
    private val repository: ICreateCustomerKeyRepository
) : CreateCustomerKeyUseCase() {
    /**
     * Both strings go to the repository by name and are not checked here. A Success or an Error
     * from the repository returns to the caller untouched.
     */
    override suspend operator fun invoke(customerId: String, apiVersion: String): Result<String> =
        when (val result = repository.createCustomerKey(customerId = customerId, apiVersion = apiVersion)) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
}
