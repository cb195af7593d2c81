/*
 * Moshi-codegen model holding minimum and latest app version strings plus appUrl.
 */
package com.tortevik.skip.data.api.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MinAppVersionData(
    val appVersionMin: String,
    val appUrl: String,
    val appVersionLatest: String
)
