/*
 * Marks where a searchable place came from.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

enum class PlaceType {
    FAVORITE, GOOGLE_PLACE, CAR_PLACE, HISTORY
}
