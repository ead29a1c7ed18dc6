package com.garvovik.letsgo.car.passenger.track

/**
 * Suspending forwarder. Any exception from onUnknownError reaches the caller unchanged.
 */
internal suspend fun TrackRidePresenter.networkOnUnknownError() { onUnknownError() }
