package com.garvovik.letsgo.car.passenger.riderequesting

/**
 * Returns the presenter's current ride points fresh on every call.
 */
class RidePointsProvider(private val presenter: RideRequestingPresenter) : () -> List<PointWithAddress> {
    override fun invoke() = presenter.getRidePoints()
}
