/*
 * Marker interface that bounds the presenter type a view may accept.
 */
package com.tortevik.skip.android.core

interface IBasePresenter
