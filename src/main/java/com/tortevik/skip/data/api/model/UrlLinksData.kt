/*
 * Immutable value pairing a link's description text with its URL string.
 */
package com.tortevik.skip.data.api.model

data class UrlLinksData(
    val linkDescription: String,
    val linkUrl: String
)
