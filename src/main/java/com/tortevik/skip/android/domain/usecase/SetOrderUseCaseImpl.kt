/*
 * Implements SetOrderUseCase by handing a SetOrderRepo to ISetOrderRepository.setOrder and
 * returning that call's Result<String> through exhaustive.
 */
package com.tortevik.skip.android.domain.usecase

import com.tortevik.skip.android.domain.ISetOrderRepository
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.SetOrderUseCase
import com.tortevik.skip.android.domain.exhaustive
import com.tortevik.skip.android.domain.model.SetOrderRepo

internal class SetOrderUseCaseImpl(private val repository: ISetOrderRepository): SetOrderUseCase() {

    /**
     * The parameter is already a SetOrderRepo, so this layer does no mapping or validation before
     * the repository call.
     */
    override suspend fun invoke(orderData: SetOrderRepo): Result<String> = repository.setOrder(
        orderData = orderData
    ).exhaustive

}
