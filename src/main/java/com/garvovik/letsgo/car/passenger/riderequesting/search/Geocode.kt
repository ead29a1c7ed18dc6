/*
 * Wire payloads for a geocode call: a coordinate pair with an optional onIdle flag in, an address
 * string out.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object Geocode {
    class RequestDto(
        val lat: Double,
        val lng: Double,
        val onIdle: Boolean?
    )

    class ResponseDto(
        val address: String
    ) : BaseResponse()
}
