/*
 * Ride request reply holding the JSON request_id and booking_key fields, plus the status inherited
 * from BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class RequestRideResponse(
        @SerializedName("request_id")
        var requestId: Long, @SerializedName("booking_key") val bookingKey: String
) : BaseResponse()
