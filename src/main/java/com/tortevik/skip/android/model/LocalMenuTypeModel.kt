/*
 * Holds one menu type's database name, VAT type, integer comment flag and localized label.
 */
package com.tortevik.skip.android.model

data class LocalMenuTypeModel(
    val dbName: String,
    val vatType: String,
    val canComment: Int,
    val localizedType: String
)
