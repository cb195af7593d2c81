/*
 * Groups a customer id, email and name as immutable strings.
 */
package com.tortevik.skip.android.domain.model

data class CustomerInfoDomain (
    val customerId: String,
    val email: String,
    val name: String
)
