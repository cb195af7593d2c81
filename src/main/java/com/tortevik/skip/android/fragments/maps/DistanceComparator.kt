/*
 * Orders RestInfoModel entries by locDistance via compareValues, so sorting places the smallest
 * distance first.
 */
package com.tortevik.skip.android.fragments.maps

import com.tortevik.skip.android.model.RestInfoModel

class DistanceComparator<T> : Comparator<RestInfoModel> {
    override fun compare(o1: RestInfoModel, o2: RestInfoModel): Int = compareValues(o1.locDistance, o2.locDistance)
}
