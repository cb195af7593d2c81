/*
 * Loads a customer's completed orders as OrderInfoCompletedDomain items from the repository and
 * forwards the Result.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.GetCompletedOrdersUseCase
import com.tortevik.skip.android.domain.IGetCompletedOrdersRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.OrderInfoCompletedDomain

internal class GetCompletedOrdersUseCaseImpl(private val repository: IGetCompletedOrdersRepository) : GetCompletedOrdersUseCase() {
    /**
     * The list inside a Success is neither filtered nor reordered, so an empty list stays a
     * Success, and an Error passes through unchanged.
     */
    override suspend operator fun invoke(customerId: String): Result<List<OrderInfoCompletedDomain>> = when (val result = repository.getCompletedOrders(customerId)) {
        is Result.Success -> result
        is Result.Error -> result
    }.exhaustive
}
