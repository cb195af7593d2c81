/*
 * Exposes MapsFragment's locationCallback as a mutable property reference bound to one fragment
 * instance, so it can be read and written through the Kotlin reflection property interface.
 */
package com.tortevik.skip.android.fragments.maps

import com.google.android.gms.location.LocationCallback
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class HiddenChangedLocationCallbackProperty(fragment: MapsFragment) : MutablePropertyReference0(fragment) {
    override val name: String
        get() = "locationCallback"

    override fun getSignature(): String {
        return "getLocationCallback()Lcom/google/android/gms/location/LocationCallback;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MapsFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as MapsFragment).locationCallback
    }

    /**
     * Only a non-null LocationCallback passes the cast; any other value throws instead of being
     * stored.
     */
    override fun set(value: Any?) {
        (receiver as MapsFragment).locationCallback = value as LocationCallback
    }
}
