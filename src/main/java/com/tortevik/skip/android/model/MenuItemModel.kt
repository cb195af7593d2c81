/*
 * Stores menu item data column-wise, as one mutable list per attribute rather than one object per
 * item.
 */
package com.tortevik.skip.android.model

import java.util.ArrayList

data class MenuItemModel(
    var id: ArrayList<@JvmSuppressWildcards Int>,
    var name: ArrayList<@JvmSuppressWildcards String>,
    var price: ArrayList<@JvmSuppressWildcards Int>,
    var priceExVat: ArrayList<@JvmSuppressWildcards Int>,
    var vat: ArrayList<@JvmSuppressWildcards Double>,
    var quantity: ArrayList<@JvmSuppressWildcards Int>,
    var localizedDescription: ArrayList<@JvmSuppressWildcards String>,
    var itemComment: ArrayList<@JvmSuppressWildcards ArrayList<String>>,
    var commentAdded: ArrayList<@JvmSuppressWildcards ArrayList<Boolean>>,
    var itemCommentExpanded: ArrayList<@JvmSuppressWildcards Boolean>,
    var canPreOrder: ArrayList<@JvmSuppressWildcards Int>,
    var canTakeAway: ArrayList<@JvmSuppressWildcards Int>,
    var hasOption: ArrayList<@JvmSuppressWildcards Int>
)
