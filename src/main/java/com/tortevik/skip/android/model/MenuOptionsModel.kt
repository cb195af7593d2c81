/*
 * Describes an option group with Int flags; isExpanded is the only reassignable field, and the
 * options list stays mutable.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class MenuOptionsModel(
    val dbName: String,
    val localized: String,
    val mandatory: Int,
    val canChooseSeveral: Int,
    var isExpanded: Boolean,
    val options: ArrayList<OptionItemsModel>
)
