/*
 * Bundles the main, computation and io coroutine dispatchers into one data class.
 */
package com.tortevik.skip.data

import kotlinx.coroutines.CoroutineDispatcher

data class CoroutinesDispatcherProvider(
    val main: CoroutineDispatcher,
    val computation: CoroutineDispatcher,
    val io: CoroutineDispatcher
)
