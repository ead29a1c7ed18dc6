/*
 * Groups the passenger config response, which holds only the isCallCenter flag.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object GetPassengerConfigDto {
    data class ResponseDto(val isCallCenter: Boolean) : BaseResponse()
}
