/*
 * Defines the maps screen's presenter and view contract: the presenter can be started and can send
 * a customer's coordinates and time, and the view is tied to that presenter type.
 */
package com.tortevik.skip.android.fragments.maps

import com.tortevik.skip.android.core.IBasePresenter
import com.tortevik.skip.android.core.IBaseView

interface MapsContract {

    interface IPresenter : IBasePresenter {
        fun start()
        fun updateUserLocation(
                customerId: String,
                latitude: Double,
                longitude: Double,
                currentTime: String
        )
    }

    interface IView : IBaseView<IPresenter>

}
