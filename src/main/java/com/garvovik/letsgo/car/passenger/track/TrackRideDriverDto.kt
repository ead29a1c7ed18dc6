/*
 * Holds driver details and a lat/lng position that Gson fills from JSON, matching each field by
 * its SerializedName key.
 */
package com.garvovik.letsgo.car.passenger.track

import com.google.gson.annotations.SerializedName

data class TrackRideDriverDto (
        @SerializedName("name") val name: String,
        @SerializedName("image") val image: String,
        @SerializedName("phone") val phone: String,
        @SerializedName("plate") val plate: String,
        @SerializedName("vehicle") val vehicle: String,
        @SerializedName("lat") val lat: Double,
        @SerializedName("lng") val lng: Double
)
