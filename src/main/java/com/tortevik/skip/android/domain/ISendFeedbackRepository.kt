/*
 * Declares a suspending feedback submission carrying customer, feedback, text, app and device
 * details.
 */
package com.tortevik.skip.android.domain

interface ISendFeedbackRepository  {
    suspend fun sendFeedback(customerId: String, feedback: String, text: String, appVersion: String, deviceModel: String, deviceVersion: String): Result<String>
}
