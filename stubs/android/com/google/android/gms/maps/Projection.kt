// Stand-in for Google Play services' Projection: a plain linear projection around the camera
// target, 256 * 2^zoom pixels per 360 degrees, the target at the centre of the view.
package com.google.android.gms.maps

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import kotlin.math.pow
import kotlin.math.roundToInt

class Projection internal constructor(private val camera: CameraUpdate, private val width: Int, private val height: Int) {
    /**
     * Latitude is scaled linearly here, unlike the real Mercator projection, so north-south pixel
     * distances are wrong away from the equator.
     */
    private val pxPerDegree = 256 * 2.0.pow(camera.zoom.toDouble()) / 360

    fun toScreenLocation(latLng: LatLng) = Point(
        (width / 2 + (latLng.longitude - camera.target.longitude) * pxPerDegree).roundToInt(),
        (height / 2 - (latLng.latitude - camera.target.latitude) * pxPerDegree).roundToInt())

    fun fromScreenLocation(point: Point) = LatLng(
        camera.target.latitude - (point.y - height / 2) / pxPerDegree,
        camera.target.longitude + (point.x - width / 2) / pxPerDegree)
}
