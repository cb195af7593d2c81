package com.tortevik.skip.android.activities.profile

import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to AddCardActivity.uploadCardToBackend, used as the retry action.
internal class UploadCardRetryRef(private val receiver: AddCardActivity) : () -> Unit {

    /**
     * Calls the upload on the captured activity.
     */
    override fun invoke() {

        this.receiver.uploadCardToBackend()

    }

    fun getName(): String {
        return "uploadCardToBackend"
    }

    fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddCardActivity::class.java)
    }

    /**
     * JVM descriptor for no parameters and a void return.
     */
    fun getSignature(): String {
        return "uploadCardToBackend()V"
    }

}
