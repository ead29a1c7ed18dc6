/*
 * Request for car types; both coordinates are nullable, so location may be omitted.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

class GetCarTypesRequestDto(
    val lat: Double?,
    val lng: Double?,
)
