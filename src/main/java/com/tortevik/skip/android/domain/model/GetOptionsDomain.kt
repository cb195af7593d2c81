/*
 * Pairs naming fields and Int settings with a read-only list of MenuOptionsDomain entries.
 */
package com.tortevik.skip.android.domain.model

data class GetOptionsDomain (
    val dbName: String,
    val localized: String,
    val mandatory: Int,
    val canChooseSeveral: Int,
    val options: List<MenuOptionsDomain>
)
