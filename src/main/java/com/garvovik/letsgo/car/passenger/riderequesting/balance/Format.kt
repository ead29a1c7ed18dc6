/*
 * Rounds to digits decimals in the default locale, e.g. 3.14159.format(2) gives "3.14".
 */
package com.garvovik.letsgo.car.passenger.riderequesting.balance

fun Double.format(digits: Int): String {
    return String.format("%.${digits}f", this)
}
