/*
 * Holds one type record: dbName, vatType and localizedType strings, plus an Int canComment.
 */
package com.tortevik.skip.android.domain.model

data class GetTypesRepo(
    val dbName: String,
    val vatType: String,
    val canComment: Int,
    val localizedType: String
)
