/*
 * Holds two strings, dbName and localizedType, compared by value as a data class.
 */
package com.tortevik.skip.android.domain.model

data class GetSubtypesRepo (
    val dbName: String,
    val localizedType: String
)
