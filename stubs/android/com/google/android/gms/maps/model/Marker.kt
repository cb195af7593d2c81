// Stand-in for Google Play services' Marker and MarkerOptions: a position and an icon on a map.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * The position is fixed here; a real Marker can be moved with setPosition.
 */
class Marker internal constructor(private val map: GoogleMap, val position: LatLng, val icon: BitmapDescriptor?) {
    var isVisible = true
        private set

    fun remove() {
        map.markers.remove(this)
        isVisible = false
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}
