package com.garvovik.letsgo.car.passenger.track

/**
 * Timer tick callback that delegates each tick to the presenter's periodic update.
 */
internal class TrackRidePresenterTimer1(private val presenter: TrackRidePresenter) : () -> Unit {
    override fun invoke() {
        presenter.updateRidePeriodically()
    }

}
