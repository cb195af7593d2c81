/*
 * Records one item refund: the item, the count as text, the amounts and a timestamp.
 */
package com.tortevik.skip.android.model

data class RefundedOrderContentModel(
    var itemId: String,  //Item refunded
    var numRefunded: String,  //Num refunded
    var priceRefunded: Int,
    var priceRefundedExVat: Int,
    var refundTimeStamp: String
)
