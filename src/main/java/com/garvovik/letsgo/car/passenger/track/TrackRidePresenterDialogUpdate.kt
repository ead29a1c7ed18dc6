/*
 * Fetches the booking's ride details, then loads them and starts ride-status checks on the main
 * thread.
 */
package com.garvovik.letsgo.car.passenger.track

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TrackRidePresenter.refreshRideForDialog(){
    // A null bookingKey is sent as an empty string.
    val response = interactor.getRideDetails(bookingKey ?: "")
    withContext(Dispatchers.Main) {
        loadRide(response)
        startCheckingRideStatus()
    }
}
