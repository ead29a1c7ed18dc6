/*
 * Gson-mapped history entry; ride id and booking key are nullable, and the other fields are
 * declared non-null.
 */
package com.garvovik.letsgo.car.passenger.profile

import com.google.gson.annotations.SerializedName

data class PaymentHistoryDto(
        @SerializedName("ride_id")
        val rideId: Long?,
        @SerializedName("booking_key")
        val bookingKey: String?,
        @SerializedName("amount")
        val amount: Double,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("time")
        val timestamp: Long,
        @SerializedName("note")
        val note: RidePaymentNote
)
