/*
 * Wraps the interactor's setTimeForPrice as a (String) -> Unit function value.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

internal class TimeForPriceReference(
        private val interactor: RideRequestingInteractor) : (String) -> Unit {
    override fun invoke(time: String) {
        interactor.setTimeForPrice(time)
    }

}
