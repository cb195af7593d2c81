/*
 * Declares a suspending call that sends a new user's customer id and name.
 */
package com.tortevik.skip.android.domain

interface ISendNewUserRepository {
    suspend fun sendNewUser(customerId: String, customerName: String): Result<String>
}
