/*
 * Carries the card fields that UploadCardRemoteDataSource sends, one per form field of the upload
 * request. The month and year are its only numeric fields.
 */
package com.tortevik.skip.data.api.model

data class CustomCardData (
    val brand: String,
    val last4String: String,
    val sourceFingerprint: String,
    val sourceId: String,
    val defaultSource: String,
    val endMonth: Int,
    val endYear: Int,
    val active: String,
    val type: String)
