/*
 * Views generic over a presenter type receive their presenter through setPresenter.
 */
package com.tortevik.skip.android.core

interface IBaseView<T : IBasePresenter>  {
    fun setPresenter(presenter: T)
}
