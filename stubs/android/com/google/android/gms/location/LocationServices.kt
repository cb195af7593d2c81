// Stand-in for Google Play services' LocationServices: the location clients, backed by the
// platform's LocationManager.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context

object LocationServices {
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
    fun getSettingsClient(activity: Activity) = SettingsClient(activity)
}
