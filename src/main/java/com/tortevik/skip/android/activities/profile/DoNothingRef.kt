package com.tortevik.skip.android.activities.profile

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to AddCardActivity.doNothing, used as the dismiss action.
internal class DoNothingRef(private val receiver: AddCardActivity) : () -> Unit {

    /**
     * Calls doNothing on the captured activity.
     */
    override fun invoke() {
        this.receiver.doNothing()
    }

    fun getName(): String {
        return "doNothing"
    }

    fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddCardActivity::class.java)
    }

    /**
     * JVM descriptor for no parameters and a void return.
     */
    fun getSignature(): String {
        return "doNothing()V"
    }

}
