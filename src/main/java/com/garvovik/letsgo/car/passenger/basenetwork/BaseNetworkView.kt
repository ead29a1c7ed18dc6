package com.garvovik.letsgo.car.passenger.basenetwork

/**
 * A screen that shows the outcome of a failed server call.
 */
interface BaseNetworkView {
    fun unauthorized()
    fun invalidRequest()
    fun unknownError()
    fun connectionError()
}
