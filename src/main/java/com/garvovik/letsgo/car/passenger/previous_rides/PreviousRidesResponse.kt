/*
 * Gson-mapped server reply. The JSON array "previous_rides" fills previousRides, next to the
 * fields inherited from BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse
import java.util.ArrayList

data class PreviousRidesResponse(
    @SerializedName("previous_rides")
    val previousRides: ArrayList<RideWithDriverDTO>
) : BaseResponse()
