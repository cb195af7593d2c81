/*
 * Declares a suspending call that submits order data, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.SetOrderRepo

interface ISetOrderRepository  {
    suspend fun setOrder(orderData: SetOrderRepo): Result<String>
}
