/*
 * Pairs one customer id with two mutable lists of strings.
 */
package com.tortevik.skip.android.domain.model

data class CardStatusDomain (
    val customerId: String,
    val sourceId: ArrayList<String>,
    val active: ArrayList<String>
)
