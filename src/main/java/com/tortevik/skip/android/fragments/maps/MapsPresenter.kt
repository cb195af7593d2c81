/*
 * Runs the location-update use case on provider.io and logs any error after switching to
 * provider.main; constructing a presenter registers it with the view.
 */
package com.tortevik.skip.android.fragments.maps

import com.tortevik.skip.android.api.Injection
import com.tortevik.skip.android.core.BasePresenter
import com.tortevik.skip.android.domain.Result
import com.tortevik.skip.android.domain.UpdateLocationUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MapsPresenter(private val view: MapsContract.IView) : BasePresenter(), MapsContract.IPresenter {
    private var updateLocation: UpdateLocationUseCase = Injection.provideUpdateLocationUseCase()

    override fun start() {
        //not used
    }

    /**
     * Runs after updateLocation is assigned, since initializers execute in declaration order, so
     * the view receives a fully built presenter.
     */
    init {
        view.setPresenter(this)
    }

    override fun updateUserLocation(customerId: String, latitude: Double, longitude: Double, currentTime: String) {
        scope.launch(provider.io) {
            val result = updateLocation(customerId,latitude,longitude,currentTime)
            withContext(provider.main) {
                // A successful result is ignored; only errors are printed.
                if (result is Result.Error) {
                    println("updateUserLocation error ${result.ex}")
                }
            }
        }
    }
}
