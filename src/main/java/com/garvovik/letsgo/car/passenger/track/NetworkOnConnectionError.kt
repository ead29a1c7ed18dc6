package com.garvovik.letsgo.car.passenger.track

/**
 * Suspending forwarder. Any exception from onConnectionError reaches the caller unchanged.
 */
internal suspend fun TrackRidePresenter.networkOnConnectionError() { onConnectionError() }
