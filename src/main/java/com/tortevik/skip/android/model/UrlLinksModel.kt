/*
 * Pairs a link's description text with its URL string as an immutable value.
 */
package com.tortevik.skip.android.model

data class UrlLinksModel (
    val linkDescription: String,
    val linkUrl: String
)
