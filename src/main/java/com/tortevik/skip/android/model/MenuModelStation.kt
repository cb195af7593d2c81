/*
 * Groups four mutable lists whose contents, including the expansion flags, can change after
 * construction.
 */
package com.tortevik.skip.android.model

import androidx.annotation.Keep
import java.util.ArrayList

@Keep
data class MenuModelStation (
    var type: ArrayList<String>,
    var canComment: ArrayList<Int>,
    var typeExpanded: ArrayList<Boolean>,
    var subtypes: ArrayList<MenuSubtypeModel>
)
