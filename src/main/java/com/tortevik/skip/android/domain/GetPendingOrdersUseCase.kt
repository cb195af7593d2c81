/*
 * Use case taking a customer id and returning a Result list of OrderInfoDomainModel.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.OrderInfoDomainModel

abstract class GetPendingOrdersUseCase {
    abstract suspend operator fun invoke(customerId: String):Result<List<OrderInfoDomainModel>>
}
