/*
 * Declares a suspending call that sets a customer's default PM by its id.
 */
package com.tortevik.skip.android.domain

interface ISetDefaultPMRepository  {
    suspend fun setDefaultPM(customerId: String, pmId: String): Result<String>
}
