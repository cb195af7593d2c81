/*
 * Routes the open-check Result to the view: a success passes its data to checkPlaceOpenResult,
 * while an error is printed and triggers checkPlaceOpenFailed.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result

class CheckPlaceOpenResultCoroutine(private val parent: CheckPlaceOpenCoroutine, private val result: Result<*>) {
    operator fun invoke(){
        when(result){
            is Result.Success<*> ->{
                // The cast throws ClassCastException if the success data is not a Boolean.
                val data = result.data as Boolean
                parent.presenter.view.checkPlaceOpenResult(data)
            }
            is Result.Error ->{
                println(result.ex)
                parent.presenter.view.checkPlaceOpenFailed()
            }
        }
    }
}
