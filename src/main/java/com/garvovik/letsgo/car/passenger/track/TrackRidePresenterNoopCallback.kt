package com.garvovik.letsgo.car.passenger.track

/**
 * A class rather than an object, so each use creates a new instance.
 */
internal class TrackRidePresenterNoopCallback : suspend () -> Unit {
    override suspend fun invoke() {
    }
}
