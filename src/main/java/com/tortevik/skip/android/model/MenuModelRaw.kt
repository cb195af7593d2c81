/*
 * Pairs a station name with its list of raw content entries.
 */
package com.tortevik.skip.android.model

import java.util.ArrayList

data class MenuModelRaw(
    val station: String,
    val content: ArrayList<MenuModelRawContent>
)
