/*
 * Argument-free suspend use case returning a string Result when invoked.
 */
package com.tortevik.skip.android.domain

abstract class CheckEnvStatusUseCase {
    abstract suspend operator fun invoke(): Result<String>
}
