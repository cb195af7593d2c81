/*
 * Repository contract with one argument-free suspend method returning a string Result.
 */
package com.tortevik.skip.android.domain

interface ICheckEnvStatusRepository {
    suspend fun checkEnvStatus(): Result<String>
}
