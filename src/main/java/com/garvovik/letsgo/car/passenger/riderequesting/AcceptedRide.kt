/*
 * Pairs a ride's details with the driver who accepted it.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class AcceptedRide(val ride: RideDetails, val driver: DriverDto)
