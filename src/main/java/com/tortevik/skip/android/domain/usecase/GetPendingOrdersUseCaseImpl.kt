/*
 * Loads a customer's pending orders through the injected repository, passing the customer id along
 * unchanged and handing back the repository's Result as it is.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetPendingOrdersUseCase
import com.tortevik.skip.android.domain.IGetPendingOrdersRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.OrderInfoDomainModel

class GetPendingOrdersUseCaseImpl(
    private val repository: IGetPendingOrdersRepository
) : GetPendingOrdersUseCase() {
    override suspend operator fun invoke(customerId: String): Result<List<OrderInfoDomainModel>> {
        val result = repository.getPendingOrders(customerId)
        // Both branches return the same object, so a Success or an Error from the repository
        // reaches the caller untouched.
        return when (result) {
            is Result.Success -> result
            is Result.Error -> result
        }.exhaustive
    }
}
