/*
 * Pairs a presenter contract with a view contract for the profile screen; the view is typed by
 * that presenter and receives card items, a fetch-failure signal and success flags for
 * default-card and profile-deletion requests.
 */
package com.tortevik.skip.android.activities.profile

import android.content.Context

import com.tortevik.skip.android.core.IBasePresenter
import com.tortevik.skip.android.core.IBaseView
import com.tortevik.skip.android.recyclerview.Item

interface ProfileContract {
    interface IPresenter: IBasePresenter {
        fun onProfileInitiated(callingContext: Context)
        fun setDefaultCard(pmId: String)
        fun onDeleteProfile(customerId: String)
        fun start()
    }

    interface IView : IBaseView<IPresenter> {
        fun showCards(cards: List<Item>)
        fun fetchCardsFailed()
        fun onDefaultCardSet(success: Boolean)
        fun onProfileDeleted(success: Boolean)
    }
}
