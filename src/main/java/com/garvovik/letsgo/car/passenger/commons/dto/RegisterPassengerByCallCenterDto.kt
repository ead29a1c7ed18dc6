/*
 * Request and reply for a call-center agent registering a passenger; the reply carries a token.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object RegisterPassengerByCallCenterDto {
    class RequestDto(val name: String, val optionalEmail: String?, val phone: String, val isMale: Boolean)

    class ResponseDto(val token: String) : BaseResponse()
}
