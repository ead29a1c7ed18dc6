/*
 * Groups the request body for deleting a favorite point by its coordinates.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

object DeleteFavoritePoint {
    class RequestDto(val lat: Double, val lng: Double)
}
