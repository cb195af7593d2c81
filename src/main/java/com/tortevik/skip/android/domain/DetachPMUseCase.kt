/*
 * Use case callable as a function on a source id; returns a Result of String.
 */
package com.tortevik.skip.android.domain

abstract class DetachPMUseCase {
    abstract suspend operator fun invoke(sourceId: String): Result<String>
}
