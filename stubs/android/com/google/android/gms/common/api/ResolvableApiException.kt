// Stand-in for Google Play services' ResolvableApiException: resolved by the platform's location
// settings screen.
package com.google.android.gms.common.api

import android.app.Activity
import android.content.Intent
import android.provider.Settings

class ResolvableApiException(message: String) : Exception(message) {
    fun startResolutionForResult(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode)
}
