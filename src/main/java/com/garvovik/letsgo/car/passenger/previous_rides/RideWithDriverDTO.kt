/*
 * Holds one ride record as Gson reads it from snake_case JSON keys: pickup, optional destination,
 * passenger, status, price and optional driver fields. Callers turn it into the riderequesting
 * types through its two methods, getRideDetails for the ride and getDriverDetails for the driver.
 * Only driverId, status, rideId, cancelledAfterOtw and isReordered are var, so those can be
 * changed after parsing.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.riderequesting.DriverDto
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails

/**
 * Destination coordinates and address, price, rideId and the driver fields are nullable because a
 * ride record may not have them, for example before a driver is assigned.
 */
data class RideWithDriverDTO(
        @SerializedName("pickup_lat")
        val pickupLat: Double,
        @SerializedName("pickup_lng")
        val pickupLng: Double,
        @SerializedName("pickup_address")
        val pickupAddress: String="Pickup Address",
        @SerializedName("dest_lat")
        val destLat: Double?,
        @SerializedName("dest_lng")
        val destLng: Double?,
        @SerializedName("dest_address")
        val destAddress: String?="Destination Address",
        @SerializedName("car_type")
        val carType: String,
        @SerializedName("car_type_id")
        val carTypeId: Int,
        @SerializedName("driver_id")
        var driverId: Long?=null,
        @SerializedName("notes")
        val notes: String="",
        @SerializedName("price")
        val price: Int?,
        @SerializedName("time")
        val time: Long,
        @SerializedName("passenger_id")
        val passengerId: Long,
        @SerializedName("passenger_name")
        val passengerName: String,
        @SerializedName("passenger_phone")
        val passengerPhone: String,
        @SerializedName("ride_status")
        var status: RideDetails.DriverStatuses=RideDetails.DriverStatuses.accepted,
        @SerializedName("ride_id")
        var rideId: Long?=null,
        @SerializedName("ride_type")
        val rideType: RideDetails.RideType,
        @SerializedName("booking_key")
        val bookingKey: String,
        @SerializedName("driver_name")
        val driverName: String?=null,
        @SerializedName("driver_phone")
        val driverPhone: String?=null,
        @SerializedName("driver_image")
        val driverImageUrl: String?=null,
        @SerializedName("vehicle")
        val vehicle: String?=null,
        @SerializedName("plate")
        val plate: String?=null,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("cancelled_after_otw")
        var cancelledAfterOtw: Boolean,
        @SerializedName("is_reordered")
        var isReordered: Boolean=false,
        @SerializedName("rating")
        val rating:Double?=null
) {
    // Builds a RideDetails that falls back when values are missing: a null rideId becomes -1 and a
    // null price becomes 0, and the shifted time is passed as a string, so time 7200000 gives
    // "3600000".
    fun getRideDetails(): RideDetails {
        // A destination is built only when latitude, longitude and address are all present; if
        // only destAddress is null, the no-argument SelectedPoint is used instead.
        val destPoint = if (destLat != null && destLng != null && destAddress != null) {
            RideDetails.SelectedPoint(LatLng(destLat, destLng), destAddress)
        } else {
            RideDetails.SelectedPoint()
        }

        // The ride time is passed on shifted back by one hour
        return RideDetails(rideId ?: -1, status, carTypeId, RideDetails.SelectedPoint(LatLng(pickupLat, pickupLng), pickupAddress), destPoint,
                notes, (time - 3600000).toString(), price ?: 0, rideType, bookingKey, null, null, 1, currency)
    }

    // Returns a driver only when all five driver fields are set, so a missing image URL alone
    // gives null; rideId is passed on as is, even when null.
    fun getDriverDetails(): DriverDto? {
        return if (driverName != null && driverPhone != null && vehicle != null && plate != null && driverImageUrl != null) {
            DriverDto(driverName, driverPhone, vehicle, plate, rideId, driverImageUrl)
        } else {
            null
        }
    }
}
