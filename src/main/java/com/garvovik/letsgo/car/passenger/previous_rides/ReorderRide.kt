/*
 * Holds the request body for reordering a ride: the ride id and two optional tokens.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

object ReorderRide {
    class RequestDto (val rideId:Long, val priceToken:String?, val ccToken:String?)
}
