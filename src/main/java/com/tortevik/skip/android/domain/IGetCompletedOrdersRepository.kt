/*
 * Declares a suspending lookup of a customer's completed orders, wrapped in the domain Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.OrderInfoCompletedDomain

interface IGetCompletedOrdersRepository  {
    suspend fun getCompletedOrders(customerId: String): Result<List<OrderInfoCompletedDomain>>
}
