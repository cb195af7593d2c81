/*
 * Use case contract invoked with order data, returning a string Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.SetOrderRepo

abstract class SetOrderUseCase  {
    abstract suspend operator fun invoke(orderData: SetOrderRepo): Result<String>
}
