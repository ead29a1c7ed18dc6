/*
 * Gson maps a reply holding the ride and an optional driver, on top of BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.track

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

/**
 * Callers must null-check driverDto; ride is declared non-null.
 */
data class TrackRideResponse(@SerializedName("ride") val ride:TrackRideDto,
                              @SerializedName("driver")  val driverDto:TrackRideDriverDto?):BaseResponse()
