package com.garvovik.letsgo.car.passenger.track

/**
 * Suspending forwarder. Any exception from onUnauthorized reaches the caller unchanged.
 */
internal suspend fun TrackRidePresenter.networkOnUnauthorized() { onUnauthorized() }
