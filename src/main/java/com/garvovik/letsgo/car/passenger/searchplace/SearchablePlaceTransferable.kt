/*
 * Holds a searchable place as Serializable fields, with its coordinates split into nullable lat
 * and lng doubles.
 */
package com.garvovik.letsgo.car.passenger.searchplace

import com.garvovik.letsgo.car.passenger.riderequesting.search.PlaceType

import java.io.Serializable

class SearchablePlaceTransferable (
        var placeType: PlaceType,
        var placeId: String?,
        var description: CharSequence,
        var title: CharSequence,
        var lat: Double?,
        var lng: Double?) :Serializable{
    /**
     * Returns only the description, so any string conversion of this object yields the description
     * text.
     */
    override fun toString(): String {
        return description.toString()
    }
}
