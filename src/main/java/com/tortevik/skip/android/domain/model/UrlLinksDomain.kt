/*
 * Pairs a link's description text with its URL string, with no behaviour.
 */
package com.tortevik.skip.android.domain.model

public data class UrlLinksDomain (
    val linkDescription: String,
    val linkUrl: String
)
