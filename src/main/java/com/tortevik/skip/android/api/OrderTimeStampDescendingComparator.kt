/*
 * Orders OrderInfoModel items newest first by parsing each orderTimeStamp with the supplied
 * SimpleDateFormat.
 */
package com.tortevik.skip.android.api

import com.tortevik.skip.android.model.OrderInfoModel
import java.text.SimpleDateFormat
import java.util.Date

internal class OrderTimeStampDescendingComparator(private val formatTime: SimpleDateFormat) :
    Comparator<OrderInfoModel?> {

    override fun compare(p0: OrderInfoModel?, p1: OrderInfoModel?): Int {
        // Arguments are swapped so later dates sort first; a null item or timestamp throws, as
        // does text the format cannot parse.
        return compareValues(p1!!.orderTimeStamp.parseDate(), p0!!.orderTimeStamp.parseDate())
    }

    private fun String?.parseDate(): Date? {
        return formatTime.parse(this!!)
    }


}
