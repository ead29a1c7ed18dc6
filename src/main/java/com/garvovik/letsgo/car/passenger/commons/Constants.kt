/*
 * App-wide constants, where BASE_CURRENCY holds a currency code string.
 */
package com.garvovik.letsgo.car.passenger.commons

object Constants {
    const val BASE_CURRENCY = "MRU"
}
