/*
 * Pairs a subtype's dbName with its localized label, both non-null Strings.
 */
package com.tortevik.skip.data.api.model

data class GetSubtypesData(
    val dbName: String,
    val localizedType: String
)
