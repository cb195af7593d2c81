// Stand-in for Google Play services' Task: an already finished result or failure whose listeners
// run on the main looper.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

class Task<TResult> internal constructor(private val value: TResult?, val exception: Exception? = null) {
    val isSuccessful get() = exception == null
    /**
     * The failure is wrapped in a plain RuntimeException here; the real Task throws
     * RuntimeExecutionException.
     */
    val result: TResult? get() = if (exception == null) value else throw RuntimeException(exception)

    private fun post(run: () -> Unit) = apply { Handler(Looper.getMainLooper()).post(run) }

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>) = post { listener.onComplete(this) }

    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in TResult>) =
        post { if (exception == null) listener.onSuccess(value as TResult) }

    fun addOnFailureListener(listener: OnFailureListener) = post { exception?.let(listener::onFailure) }
}

fun interface OnCompleteListener<TResult> { fun onComplete(task: Task<TResult>) }
fun interface OnSuccessListener<TResult> { fun onSuccess(result: TResult) }
fun interface OnFailureListener { fun onFailure(e: Exception) }
