package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object SaveFavoritePoint {
    class RequestDto(val lat: Double, val lng: Double, val name: String)

    /**
     * The server's address for the saved point.
     */
    class ResponseDto(val fullAddress: String) : BaseResponse()
}
