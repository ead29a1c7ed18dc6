/*
 * Payloads for fetching places inside a map rectangle. The request carries the latitude and
 * longitude bounds, and the response carries an optional list of places.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse
import java.util.ArrayList

object GetInAreaPlaces {
    /**
     * The rectangle is given as start and end values for each axis.
     */
    class RequestDto(
        val latStart: Double,
        val latEnd: Double,
        val lngStart: Double,
        val lngEnd: Double
    )

    /**
     * The list can be null, so callers must handle that case.
     */
    class ResponseDto(val promo: ArrayList<SearchPlace>?) : BaseResponse()

    class SearchPlace(
        @SerializedName("name")
        val name: String,
        @SerializedName("address")
        val address: String,
        @SerializedName("lat")
        val lat: Double,
        @SerializedName("lng")
        val lng: Double,
        val placeType: Int
    ) {
        /**
         * The type codes are not contiguous, and UNDEFINED is 10, which sits between RESTAURANT
         * and GAS_STATION.
         */
        companion object {
            const val PHARMACY = 1
            const val MOSQUE = 2
            const val COMPANY = 4
            const val UNIVERSITY = 5
            const val RESTAURANT = 6
            const val GAS_STATION = 11

            const val UNDEFINED = 10
        }
    }
}
