package com.tortevik.skip.android.activities.profile

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to AddCardActivity.uploadCardToBackend, used as the retry action.
internal class UploadCardRetryRef(receiver: AddCardActivity) : FunctionReference(0, receiver), () -> Unit {

    /**
     * Calls the upload on the captured activity.
     */
    override fun invoke() {

        (this.receiver as AddCardActivity).uploadCardToBackend()

    }

    override fun getName(): String {
        return "uploadCardToBackend"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddCardActivity::class.java)
    }

    /**
     * JVM descriptor for no parameters and a void return, matching the arity 0 given to the
     * superclass.
     */
    override fun getSignature(): String {
        return "uploadCardToBackend()V"
    }

}
