/*
 * Declares a suspending lookup of a customer's pending orders, wrapped in Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.OrderInfoDomainModel

interface IGetPendingOrdersRepository {
    suspend fun getPendingOrders(customerId: String): Result<List<OrderInfoDomainModel>>
}
