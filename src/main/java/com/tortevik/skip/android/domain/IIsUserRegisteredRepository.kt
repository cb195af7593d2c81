/*
 * Declares a suspending lookup by email that yields customer info in a Result.
 */
package com.tortevik.skip.android.domain

import com.tortevik.skip.android.domain.model.CustomerInfoDomain

interface IIsUserRegisteredRepository  {
    suspend fun isUserRegistered(email: String): Result<CustomerInfoDomain>
}
