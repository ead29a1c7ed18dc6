/*
 * Passes a booking key to ServerCaller.trackRide and suspends until its TrackRideResponse returns,
 * so callers must run inside a coroutine.
 */
package com.garvovik.letsgo.car.passenger.track

import com.garvovik.letsgo.car.passenger.commons.ServerCaller

class TrackRideInteractor(val serverCaller: ServerCaller) {

    suspend fun getRideDetails(bookingKey: String): TrackRideResponse {
        return serverCaller.trackRide(bookingKey)
    }
}
