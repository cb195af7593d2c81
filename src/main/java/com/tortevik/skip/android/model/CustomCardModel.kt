/*
 * Holds one card's fields as mutable data; the default and active flags are strings, end month and
 * year integers.
 */
package com.tortevik.skip.android.model

data class CustomCardModel (
        var brand : String,
        var last4String: String,
        var fingerprint: String,
        var pmId: String,
        var isDefault: String,
        var endMonth: Int,
        var endYear: Int,
        var active: String,
        var type: String
)
