/*
 * Supplies the Stripe SDK with ephemeral keys. createEphemeralKey launches a coroutine on the io
 * dispatcher that asks the injected use case for a key for the logged-in user and the given API
 * version. It then switches back to the main dispatcher to hand the string to the listener, or to
 * report failure and log it. The scope uses a SupervisorJob, so one failed launch does not cancel
 * the others.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.CreateCustomerKeyUseCase
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.globals.GlobalVars
import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StpEphemeralKeyProvider : EphemeralKeyProvider {

    private val job: CompletableJob = SupervisorJob()
    internal val provider = Injection.provideCoroutinesDispatcherProvider()
    private val scope = CoroutineScope(provider.main + job)

    internal var getKey: CreateCustomerKeyUseCase = Injection.provideCreateCustomerKeyUseCase()

    override fun createEphemeralKey(
        apiVersion: String,
        keyUpdateListener: EphemeralKeyUpdateListener
    ) {
        scope.launch(provider.io) {
            // Requires GlobalVars.loggedInUser to be set. If it is null, the !! throws inside the
            // coroutine and the listener gets no callback at all.
            val result = getKey(GlobalVars.loggedInUser!!, apiVersion)
            // Listener callbacks run on the main dispatcher, not on the io thread that made the
            // call.
            withContext(provider.main) {
                when (result) {
                    is Result.Success -> {
                        keyUpdateListener.onKeyUpdate(result.data)
                    }
                    is Result.Error -> {
                        keyUpdateListener.onKeyUpdateFailure(0, "${result.ex}")
                        SkipAPI().logStpError("createEphemeralKey failed${result.ex}")
                    }
                }

            }
        }
    }
}
