/*
 * Holds one card's fields immutably; endMonth and endYear are Int, all others String.
 */
package com.tortevik.skip.android.domain.model

data class CustomCardDomainModel (
    val brand: String,
    val last4String: String,
    val sourceFingerprint: String,
    val sourceId: String,
    val defaultSource: String,
    val endMonth: Int,
    val endYear: Int,
    val active: String,
    val type: String
)
