/*
 * Fetches the booking's ride details, then loads them and calls timer.repeatOnce on the main
 * thread.
 */
package com.garvovik.letsgo.car.passenger.track

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun TrackRidePresenter.refreshRidePeriodically(){
    val response = interactor.getRideDetails(bookingKey ?: "")
    // Both calls run only after the fetch returns.
    withContext(Dispatchers.Main) {
        loadRide(response)
        timer.repeatOnce()
    }
}
