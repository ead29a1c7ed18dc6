/*
 * Driver details that Gson maps from JSON keys matching each property name, including the driver's
 * photo, phone, vehicle, plate and lat/lng position.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

import com.google.gson.annotations.SerializedName

data class DriverDto(
    @SerializedName("name") val name: String,
    @SerializedName("image") val image: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("plate") val plate: String,
    @SerializedName("vehicle") val vehicle: String,
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double)
