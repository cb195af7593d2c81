// Stand-in for Google Play services' CameraUpdate(Factory); a CameraUpdate is also the map's camera
// position (target, zoom).
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

data class CameraUpdate(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
