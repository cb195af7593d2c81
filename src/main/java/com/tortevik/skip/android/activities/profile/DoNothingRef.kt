package com.tortevik.skip.android.activities.profile

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to AddCardActivity.doNothing, used as the dismiss action.
internal class DoNothingRef(receiver: AddCardActivity) : FunctionReference(0, receiver), () -> Unit {

    /**
     * Calls doNothing on the captured activity.
     */
    override fun invoke() {
        (this.receiver as AddCardActivity).doNothing()
    }

    override fun getName(): String {
        return "doNothing"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddCardActivity::class.java)
    }

    /**
     * JVM descriptor for no parameters and a void return, matching the arity 0 given to the
     * superclass.
     */
    override fun getSignature(): String {
        return "doNothing()V"
    }

}
