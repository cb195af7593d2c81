/*
 * Reports the order outcome to the view as a flag: createOrderResult(true) on success, ignoring
 * its data, or false after printing the exception and a failure message.
 */
package com.tortevik.skip.android.fragments.restaurant

import com.tortevik.skip.android.domain.Result

class CreateOrderResultCoroutine(private val parent: CreateOrderCoroutine, private val resultSetOrder: Result<*>) {
    operator fun invoke(){
        when(resultSetOrder){
            is Result.Success<*> -> {
                parent.presenter.view.createOrderResult(true)
            }
            is Result.Error -> {
                println(resultSetOrder.ex)
                println("create order failure")
                parent.presenter.view.createOrderResult(false)
            }
        }
    }
}
