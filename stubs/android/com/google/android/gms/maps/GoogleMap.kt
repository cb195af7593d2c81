// Stand-in for Google Play services' GoogleMap: keeps markers, camera position, map type, my-location
// flag, ui settings and click listeners; a test clicks a marker through markers and markerClickListener.
package com.google.android.gms.maps

import android.Manifest
import android.content.pm.PackageManager
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val view: MapView) {
    val markers = mutableListOf<Marker>()
    var cameraPosition = CameraUpdate(LatLng(0.0, 0.0), 2f)
        private set
    var mapType = MAP_TYPE_NORMAL
    val uiSettings = UiSettings()
    var markerClickListener: OnMarkerClickListener? = null
        private set
    var mapClickListener: OnMapClickListener? = null
        private set

    /** Like the real map, needs a location permission. */
    var isMyLocationEnabled = false
        set(value) {
            if (value && view.context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                view.context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                throw SecurityException("my location requires a location permission")
            field = value
        }

    val projection get() = Projection(cameraPosition, view.width, view.height)

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) { markerClickListener = listener }
    fun setOnMapClickListener(listener: OnMapClickListener?) { mapClickListener = listener }
    fun moveCamera(update: CameraUpdate) { cameraPosition = update }
    /**
     * The camera jumps at once here, with no animation and no callbacks, unlike the real map,
     * which animates over time.
     */
    fun animateCamera(update: CameraUpdate) { cameraPosition = update }

    fun addMarker(options: MarkerOptions): Marker =
        Marker(this, options.position!!, options.icon).also { markers.add(it) }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker?): Boolean
    }

    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class UiSettings {
    var isZoomControlsEnabled = true
    var isMyLocationButtonEnabled = true
    var isCompassEnabled = true
    var isMapToolbarEnabled = true
    var isRotateGesturesEnabled = true
}
