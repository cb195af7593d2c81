/*
 * Repository contract with a suspend call on a source id returning a string Result.
 */
package com.tortevik.skip.android.domain

interface IDetachPMFromDbRepository {
    suspend fun detachPMFromDb(sourceId: String): Result<String>
}
