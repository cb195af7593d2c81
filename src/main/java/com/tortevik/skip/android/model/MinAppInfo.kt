/*
 * Carries minimum and latest version strings plus a URL, all immutable.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep

@Keep
data class MinAppInfo (
    val appVersionMin : String,
    val appUrl : String,
    val appVersionLatest : String
)
