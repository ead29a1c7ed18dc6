/*
 * Hands a Play services Status straight to the fragment's requestEnablingLocation, adding no logic
 * of its own.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.common.api.Status

class LocationEnablingRequester(private val fragment: RideRequestingFragment) : (Status) -> Unit {
    override fun invoke(status: Status) = fragment.requestEnablingLocation(status)
}
