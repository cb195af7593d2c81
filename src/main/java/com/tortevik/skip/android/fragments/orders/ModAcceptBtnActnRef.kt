package com.tortevik.skip.android.fragments.orders

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound, zero-argument reference to modAcceptBtnActn on the given fragment, usable as () -> Any? (a function reference returns Any?).
 */
internal class ModAcceptBtnActnRef internal constructor(p: OrderDetailsFragment) :
    FunctionReference(0, p), () -> Any? {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(OrderDetailsFragment::class.java)
    }

    override val name: String
        get() = "modAcceptBtnActn"

    /**
     * JVM descriptor: no parameters, void return.
     */
    override fun getSignature(): String {
        return "modAcceptBtnActn()V"
    }

    override fun invoke() {
        (this.receiver as OrderDetailsFragment).modAcceptBtnActn()
    }
}
