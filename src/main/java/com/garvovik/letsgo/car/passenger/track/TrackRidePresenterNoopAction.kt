package com.garvovik.letsgo.car.passenger.track

/**
 * Holds no state, so one shared object serves every no-op use.
 */
internal object TrackRidePresenterNoopAction : () -> Unit {
    override fun invoke() {
    }
}
