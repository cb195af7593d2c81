/*
 * Wraps one StationsInfoModel in a ViewModel so it can be used as an Item.
 */
package com.tortevik.skip.android.recyclerview.item

import com.tortevik.skip.android.model.StationsInfoModel
import com.tortevik.skip.android.recyclerview.Item

class StationsRepoItem(val viewModel: ViewModel): Item {

    /**
     * Being a data class, two ViewModels are equal when their stations are equal.
     */
    data class ViewModel (val station: StationsInfoModel)
}
