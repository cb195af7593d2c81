/*
 * Pairs the order-detail view with its presenter: the view displays a prepared list of items, and
 * the presenter builds that list for a clicked order index.
 */
package com.tortevik.skip.android.activities.order_history

import com.tortevik.skip.android.core.IBasePresenter
import com.tortevik.skip.android.core.IBaseView
import com.tortevik.skip.android.recyclerview.Item

interface DetailedHistoryContract {
    interface IView : IBaseView<IPresenter>{

        fun showDetailedHistory(items: List<Item>)

    }

    interface IPresenter : IBasePresenter {

        fun start()

        fun onDetailedHistoryInitiated(clickedIndex: Int)

    }
}
