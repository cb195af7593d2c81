/*
 * Holds three mutable lists of subtype names, expansion flags and items, all editable after
 * construction.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class MenuSubtypeModel(
    var subtype: ArrayList<String>,
    var subtypeExpanded: ArrayList<Boolean>,
    var items: ArrayList<MenuItemModel>
)
