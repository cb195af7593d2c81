// Stand-in for Google Play services' LocationRequest: high accuracy is the platform's GPS
// provider, anything else its network provider.
package com.google.android.gms.location

import android.location.LocationManager

class LocationRequest {
    var interval = 3_600_000L
    var fastestInterval = 600_000L
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    internal val provider
        get() = if (priority == PRIORITY_HIGH_ACCURACY) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}
