/*
 * Holds the phone-number request body and the response type for requesting a code, plus an
 * invalid-phone status constant.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object RequestCodeForLoggingAndRegisteringController {
    class RequestDto(val phone: String)
    class ResponseDto : BaseResponse() {
        companion object {
            const val INVALID_PHONE = 2
        }
    }
}
