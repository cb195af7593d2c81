/*
 * Fetches the logged-in user's pending orders through the use case, then hands them with the
 * listener to GetMyOrdersResultHandler on the main dispatcher.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.domain.GetPendingOrdersUseCase
import com.tortevik.skip.android.globals.GlobalVars
import kotlinx.coroutines.withContext

internal class GetMyOrdersBlock(
    private val api: SkipAPI,
    private val getPendingOrdersUseCase: GetPendingOrdersUseCase,
    val listener: SkipAPI.IMyOrdersListener
) {

    suspend fun run() {
        // Precondition: a user must be logged in, since a null value throws NullPointerException
        // here before any lookup.
        val loggedInUser = GlobalVars.loggedInUser!!
        val myOrders = getPendingOrdersUseCase.invoke(loggedInUser)
        // Hand the result to the listener on the main dispatcher
        withContext(api.provider.main) {
            GetMyOrdersResultHandler(myOrders, listener).run()
        }
    }
}
