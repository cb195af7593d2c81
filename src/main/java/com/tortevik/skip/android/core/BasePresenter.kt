/*
 * Gives each presenter subclass a coroutine scope on the main dispatcher, backed by its own
 * SupervisorJob so a failing child coroutine does not cancel its siblings.
 */
package com.tortevik.skip.android.core

import com.tortevik.skip.android.api.Injection

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

open class BasePresenter : IBasePresenter {
    private val job: CompletableJob = SupervisorJob()
    val provider = Injection.provideCoroutinesDispatcherProvider()
    protected val scope = CoroutineScope(provider.main + job)
}
