/*
 * Repository contract shaped like IDetachPMFromDbRepository: source id in, string Result out.
 */
package com.tortevik.skip.android.domain

interface IDetachPMRepository {
    suspend fun detachPM(sourceId: String): Result<String>
}
