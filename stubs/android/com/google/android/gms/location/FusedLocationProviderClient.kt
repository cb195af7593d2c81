// Stand-in for Google Play services' FusedLocationProviderClient: answers from the platform's
// LocationManager (a test feeds it with Robolectric's ShadowLocationManager). Without a location
// permission each call fails with a SecurityException, as the service does; the shadow doesn't check.
package com.google.android.gms.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task

class FusedLocationProviderClient internal constructor(private val context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableMapOf<LocationCallback, LocationListener>()

    private fun <T> task(run: () -> T?) = try {
        if (listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .none { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) throw SecurityException("no location permission")
        Task(run())
    } catch (e: SecurityException) { Task<T>(null, e) }

    /**
     * Takes the newest fix among enabled providers; the real client returns its own fused
     * location.
     */
    val lastLocation: Task<Location>
        get() = task { manager.getProviders(true).mapNotNull(manager::getLastKnownLocation).maxByOrNull { it.time } }

    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper): Task<Void> = task {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        // Only the provider chosen by priority and the interval reach the platform.
        // fastestInterval is ignored here, unlike the real client, which honours it.
        manager.requestLocationUpdates(request.provider, request.interval, 0f, listener, looper)
        listeners[callback] = listener
        null
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let(manager::removeUpdates)
        return Task(null)
    }
}
