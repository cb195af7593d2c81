// Stand-in for Google Play services' SettingsClient, LocationSettingsRequest and
// LocationSettingsResponse: the check passes when the platform providers the requests need are on.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.Task

class SettingsClient internal constructor(private val activity: Activity) {
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val off = request.requests.map { it.provider }.filterNot(manager::isProviderEnabled)
        // Every failure is resolvable here, unlike Play services, where settings that cannot be
        // changed give a plain ApiException.
        return if (off.isEmpty()) Task(LocationSettingsResponse())
        else Task(null, ResolvableApiException("location providers off: $off"))
    }
}

class LocationSettingsRequest internal constructor(val requests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()
        fun addLocationRequest(request: LocationRequest) = apply { requests.add(request) }
        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsResponse internal constructor()
