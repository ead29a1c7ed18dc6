package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object GetProfileDto {
    class ResponseDto(val dto: PassengerProfileResponseDto) : BaseResponse()

    class PassengerProfileResponseDto(val profileGroup: ProfileGroup)

    /**
     * color is a hex RGB, with or without a leading '#', or null for none.
     */
    class ProfileGroup(val name: String, val color: String?)
}
