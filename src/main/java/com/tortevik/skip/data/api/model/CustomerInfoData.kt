/*
 * Holds a customer's id, email and name as plain strings.
 */
package com.tortevik.skip.data.api.model

data class CustomerInfoData(val customerId: String, val email: String, val name: String)
