package com.tortevik.skip.android.fragments.orders

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound, zero-argument reference to doNothing on the given fragment, usable as () -> Any? (a function reference returns Any?).
 */
internal class ModAcceptDoNothingRef internal constructor(p: OrderDetailsFragment) :
    FunctionReference(0, p), () -> Any? {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OrderDetailsFragment::class.java)
    }

    override val name: String
        get() = "doNothing"

    /**
     * JVM descriptor: no parameters, void return.
     */
    override fun getSignature(): String {
        return "doNothing()V"
    }

    override fun invoke() {
        (this.receiver as OrderDetailsFragment).doNothing()
    }
}
