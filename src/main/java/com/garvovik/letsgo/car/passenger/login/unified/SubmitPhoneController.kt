/*
 * Request and response shapes for submitting a phone number. The response's nullable hasAccount
 * reports whether that phone already has an account.
 */
package com.garvovik.letsgo.car.passenger.login.unified

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object SubmitPhoneController {
    class RequestDto(
            val phone: String
    )

    class ResponseDto(
            val hasAccount: Boolean?
    ): BaseResponse() {
        companion object {
            const val INVALID_PHONE: Int = 2
        }
    }
}
