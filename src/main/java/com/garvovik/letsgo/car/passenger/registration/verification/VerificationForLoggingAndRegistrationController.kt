/*
 * Request and response shapes for phone verification: a phone and code go out, and an optional
 * token comes back with base response fields.
 */
package com.garvovik.letsgo.car.passenger.registration.verification

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object VerificationForLoggingAndRegistrationController {
    class RequestDto(val phone: String, val verificationCode: String)
    class ResponseDto(val token: String? = null) : BaseResponse() {
        companion object {
            const val WRONG_CODE = 3
            const val INVALID_PHONE = "2"
        }
    }
}
