package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object GetPassengerInfoDto {
    class RequestDto(val phone: String)

    /**
     * data is null when no passenger has the phone.
     */
    class ResponseDto(val data: PassengerInfoDto?) : BaseResponse()

    /**
     * token is the passenger's own token, which a call-center agent books with.
     */
    class PassengerInfoDto(
        val name: String,
        val optionalEmail: String?,
        val phone: String,
        val isMale: Boolean,
        val token: String)
}
