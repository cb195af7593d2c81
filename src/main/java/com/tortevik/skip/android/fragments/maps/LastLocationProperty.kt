/*
 * Wraps MapsFragment's lastLocation in a mutable property reference bound to one fragment, whose
 * get and set read and write the field directly on that receiver.
 */
package com.tortevik.skip.android.fragments.maps

import android.location.Location
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class LastLocationProperty(fragment: MapsFragment) : MutablePropertyReference0(fragment) {
    override val name: String
        get() = "lastLocation"

    override fun getSignature(): String {
        return "getLastLocation()Landroid/location/Location;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MapsFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as MapsFragment).lastLocation
    }

    /**
     * A null or non-Location value fails the cast and is never stored.
     */
    override fun set(value: Any?) {
        (receiver as MapsFragment).lastLocation = value as Location
    }
}
