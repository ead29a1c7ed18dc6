package com.garvovik.letsgo.car.passenger.riderequesting

/**
 * Completion callback that does nothing when the showcase ends.
 */
object RideDetailsShowcaseCompletion : () -> Unit {
    override fun invoke() {
    }
}
