/*
 * Suspend use case invoked with a source id, yielding a string Result.
 */
package com.tortevik.skip.android.domain

abstract class DetachPMFromDbUseCase {
    abstract suspend operator fun invoke(sourceId: String): Result<String>
}
