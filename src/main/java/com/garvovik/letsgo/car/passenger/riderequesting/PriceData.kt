/*
 * Holds a ride price breakdown as plain values: actual and payable price, discount parts,
 * call-center cost, pickup and destination coordinates, creation time and currency.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class PriceData(
        val actualRidePrice: Int,
        val payablePrice: Int,
        val totalDiscount: Int,
        val promoDiscount: Int,
        val balanceDiscount: Int,
        val callCenterCost: Int,
        val pickupLat: Double,
        val pickupLng: Double,
        val destLat: Double,
        val destLng: Double,
        val createdOn: Long,
        val currencyId: Int,
        val currencyName: String
)
