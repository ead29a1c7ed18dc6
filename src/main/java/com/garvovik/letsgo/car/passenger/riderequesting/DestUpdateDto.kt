/*
 * Holds a ride's new destination coordinates and address, with Gson serialized names fixing the
 * JSON keys.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.gson.annotations.SerializedName

data class DestUpdateDto(
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double,
        @SerializedName("address") val address: String,
        @SerializedName("ride_id") val rideId: Long
)
