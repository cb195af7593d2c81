/*
 * Immutable holder for three strings: appVersionMin, appVersionLatest and appUrl, with data-class
 * equality.
 */
package com.tortevik.skip.android.domain.model

data class MinAppVersionDomain(
    val appVersionMin: String,
    val appUrl: String,
    val appVersionLatest: String
)
