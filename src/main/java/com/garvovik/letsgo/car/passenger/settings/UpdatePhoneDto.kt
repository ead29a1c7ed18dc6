/*
 * Groups the request and response shapes for changing a phone number with a verification code.
 */
package com.garvovik.letsgo.car.passenger.settings

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object UpdatePhoneDto {
    class RequestDto(val phone: String,
                     val verificationCode: String)

    /**
     * Token defaults to null, so a response can be built without one.
     */
    class ResponseDto (val token: String? = null): BaseResponse() {
        companion object {
            const val WRONG_CODE = "3"
            const val INVALID_PHONE = "2"

        }
    }
}
