/*
 * Pairs a subtype's database name with its localized text, immutably.
 */
package com.tortevik.skip.android.model

data class LocalMenuSubtypeModel (
    val dbName: String,
    val localizedSubtype:String
)
