/*
 * Binds MapsFragment's map field to a mutable property reference, with get reading and set writing
 * the GoogleMap on the fragment passed to the constructor.
 */
package com.tortevik.skip.android.fragments.maps

import com.google.android.gms.maps.GoogleMap
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class MapProperty(fragment: MapsFragment) : MutablePropertyReference0(fragment) {
    override val name: String
        get() = "map"

    /**
     * The JVM getter signature, together with name and owner, identifies which property this
     * reference points at.
     */
    override fun getSignature(): String {
        return "getMap()Lcom/google/android/gms/maps/GoogleMap;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(MapsFragment::class.java)
    }

    override fun get(): Any? {
        return (receiver as MapsFragment).map
    }

    override fun set(value: Any?) {
        (receiver as MapsFragment).map = value as GoogleMap
    }
}
