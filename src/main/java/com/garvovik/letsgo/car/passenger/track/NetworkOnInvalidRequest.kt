package com.garvovik.letsgo.car.passenger.track

/**
 * Suspending forwarder. Any exception from onInvalidRequest reaches the caller unchanged.
 */
internal suspend fun TrackRidePresenter.networkOnInvalidRequest() { onInvalidRequest() }
