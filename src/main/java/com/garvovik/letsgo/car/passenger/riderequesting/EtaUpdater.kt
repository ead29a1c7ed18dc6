/*
 * Passes each ETA value, unchanged, to the fragment's updatePreETA.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

class EtaUpdater(private val fragment: RideRequestingFragment) : (Int) -> Unit {
    override fun invoke(eta: Int) = fragment.updatePreETA(eta)
}
