/*
 * Fare rates per kilometre and per minute, plus an integer minimum charge.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class ReceivedPrices(
        val pricePerKm: Double,
        val pricePerMinute: Double,
        val minimumCharge: Int)
