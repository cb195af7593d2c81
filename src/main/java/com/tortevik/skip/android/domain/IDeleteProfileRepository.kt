/*
 * Repository contract whose suspend method takes a customer id and returns a string Result.
 */
package com.tortevik.skip.android.domain

interface IDeleteProfileRepository {
    suspend fun deleteProfile(customerId:String): Result<String>
}
