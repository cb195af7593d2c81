package com.tortevik.skip.android.domain

/**
 * Both arguments accept null at this layer.
 */
interface ISendNewUserRepository {
    suspend fun sendNewUser(customerId: String, customerName: String): Result<String>
}
