/*
 * Type record like GetSubtypesData, adding vatType and an Int canComment field.
 */
package com.tortevik.skip.data.api.model

data class GetTypesData(
    val dbName: String,
    val vatType: String,
    val canComment: Int,
    val localizedType: String
)
