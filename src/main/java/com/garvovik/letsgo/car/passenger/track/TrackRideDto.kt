/*
 * Holds one ride's tracking data as Gson maps it from JSON: pickup and optional destination
 * coordinates with addresses, car and ride type, price, discount, times and the driver status from
 * RideDetails.
 */
package com.garvovik.letsgo.car.passenger.track

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails

/**
 * The JSON key "ride" fills id. Destination address, price, status and discount are var, so they
 * can be changed on an instance after it is built, while the other fields stay fixed.
 */
data class TrackRideDto(
    @SerializedName("ride")
    val id: Long?,
    @SerializedName("pickupLat")
    val pickupLat: Double,
    @SerializedName("pickupLng")
    val pickupLng: Double,
    @SerializedName("pickupAddress")
    val pickupAddress: String,
    @SerializedName("destLat")
    val destLat: Double?,
    @SerializedName("destLng")
    val destLng: Double?,
    @SerializedName("destAddress")
    var destAddress: String?,
    @SerializedName("carType")
    val carType: RideDetails.CarType = RideDetails.CarType.economic,
    @SerializedName("notes")
    val notes: String = "",
    @SerializedName("price")
    var price: Int?,
    @SerializedName("time")
    val time: Long,
    @SerializedName("passengerId")
    val passengerId: Long,
    @SerializedName("status")
    var status: RideDetails.DriverStatuses,
    @SerializedName("rideType")
    val rideType: RideDetails.RideType,
    @SerializedName("discount")
    var discount: Double
)
