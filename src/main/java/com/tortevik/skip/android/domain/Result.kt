/*
 * Two-case outcome: Success with non-null data or Error with an exception, which fits any
 * Result<T> because it extends Result<Nothing>.
 */
package com.tortevik.skip.android.domain

sealed class Result<out T: Any> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val ex: Exception) : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$ex]"
        }
    }
}
