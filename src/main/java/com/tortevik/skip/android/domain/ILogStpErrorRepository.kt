/*
 * Declares a suspending call that logs an error message against a customer id.
 */
package com.tortevik.skip.android.domain

interface ILogStpErrorRepository {
    suspend fun logStpError(customerId:String, errorMsg:String): Result<String>
}
