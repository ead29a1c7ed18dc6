package com.garvovik.letsgo.car.passenger.basenetwork

/**
 * Hands call failures on to the screen.
 */
open class NetworkPresenter(private val view: BaseNetworkView) {
    fun unauthorized() = view.unauthorized()
    fun invalidRequest() = view.invalidRequest()
    fun unknownError() = view.unknownError()
    fun connectionError() = view.connectionError()
}
