/*
 * Payloads for a text search of places, which reuse the SearchPlace item from GetInAreaPlaces.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse
import java.util.ArrayList

object GetPlacesSearchResult {
    /**
     * All bounds are nullable, so a search can omit the area.
     */
    class RequestDto(val term: String, val latStart: Double?, val latEnd: Double?, val lngStart: Double?, val lngEnd: Double?)

    class ResponseDto(val promo: ArrayList<GetInAreaPlaces.SearchPlace>?) : BaseResponse()
}
