package com.garvovik.letsgo.car.passenger.basenetwork

/**
 * Receives the failures of a server call, as BaseResponseProcessor maps them.
 */
interface NetworkInteractor {
    fun unauthorized()
    fun incorrectToken()
    fun networkError()
    fun invalidRequest()
    fun unknownError()
    fun connectionError()
}
