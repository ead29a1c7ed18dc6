/*
 * Rating payload for a ride, with JSON keys set by Gson's SerializedName; ccToken may be null.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.gson.annotations.SerializedName

data class RatingDTO(
        @SerializedName("ride_id") val rideId: Long,
        @SerializedName("rating") val rating: Double,
        @SerializedName("review") val review: String,
        @SerializedName("cc_token") val ccToken: String?)
