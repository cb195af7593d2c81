/*
 * Gives reflective read and write access to one fragment's infoMarker through a mutable property
 * reference; it matches MapClickInfoMarkerProperty in name, signature and owner.
 */
package com.tortevik.skip.android.fragments.maps

import com.google.android.gms.maps.model.Marker
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class MarkerClickInfoMarkerProperty(fragment: MapsFragment) : MutablePropertyReference0(fragment) {
    override val name: String
        get() = "infoMarker"

    override fun getSignature(): String {
        return "getInfoMarker()Lcom/google/android/gms/maps/model/Marker;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MapsFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as MapsFragment).infoMarker
    }

    /**
     * A null value or any non-Marker fails the cast and leaves infoMarker unchanged.
     */
    override fun set(value: Any?) {
        (receiver as MapsFragment).infoMarker = value as Marker
    }

}
