// Stand-in for Google Play services' LatLng; android-maps-utils reads its public fields.
package com.google.android.gms.maps.model

/**
 * No clamping or wrapping of coordinates here, unlike the real LatLng.
 */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)
