/*
 * Declares a suspending update of a customer's email and display name by id.
 */
package com.tortevik.skip.android.domain

interface ISetCustomerInfoRepository  {
    suspend fun setCustomerInfo(customerId: String, email: String, displayName: String): Result<String>
}
