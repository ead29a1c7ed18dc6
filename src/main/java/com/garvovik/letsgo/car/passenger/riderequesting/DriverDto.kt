/*
 * Holds a driver's contact, vehicle and photo details, with an optional request id.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class DriverDto(
        val name: String,
        val phone: String,
        val vehicle: String,
        val plate: String,
        val requestId: Long?,
        val driverImageUrl: String
)
