/*
 * Bundles a price, its discount and the currency it is in.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class PricePm(
        val price: Int,
        val discount: Int,
        val currencyId: Int,
        val currencyName: String
)
