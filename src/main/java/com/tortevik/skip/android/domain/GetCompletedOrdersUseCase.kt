/*
 * Use case invoked with a customer id that yields a Result wrapping a list of
 * OrderInfoCompletedDomain.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.OrderInfoCompletedDomain

abstract class GetCompletedOrdersUseCase {
    abstract suspend operator fun invoke(customerId: String):Result<List<OrderInfoCompletedDomain>>
}
