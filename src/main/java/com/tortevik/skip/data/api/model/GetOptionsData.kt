/*
 * Groups a list of MenuOptionsData under one named, localized option set.
 */
package com.tortevik.skip.data.api.model

data class GetOptionsData(
    val dbName: String,
    val localized: String,
    val mandatory: Int,
    val canChooseSeveral: Int,
    val options: List<MenuOptionsData>
)
