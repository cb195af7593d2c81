// Stand-in for Google Play services' GoogleApiAvailability and ConnectionResult: the stand-in
// services are always there.
package com.google.android.gms.common

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

class GoogleApiAvailability private constructor() {
    /**
     * Always SUCCESS here; the real method reports the device's actual Play services state.
     */
    fun isGooglePlayServicesAvailable(context: android.content.Context) = ConnectionResult.SUCCESS

    fun isUserResolvableError(errorCode: Int) = errorCode in ConnectionResult.SERVICE_MISSING..ConnectionResult.SERVICE_DISABLED

    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setMessage("Google Play services error $errorCode").create()

    companion object {
        private val instance = GoogleApiAvailability()
        fun getInstance() = instance
    }
}

object ConnectionResult {
    const val SUCCESS = 0
    const val SERVICE_MISSING = 1
    const val SERVICE_DISABLED = 3
}
