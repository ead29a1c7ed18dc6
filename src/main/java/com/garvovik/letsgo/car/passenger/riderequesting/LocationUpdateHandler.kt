/*
 * Feeds each new LatLng straight into the calculator's onLocationUpdated, so it can serve as a
 * plain location callback.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng

class LocationUpdateHandler(private val calculator: EtaCalculator) : (LatLng) -> Unit {
    override fun invoke(location: LatLng) = calculator.onLocationUpdated(location)
}
