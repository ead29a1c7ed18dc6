/*
 * Estimates the passenger's pre-ride ETA from the map centre to the nearest driver marker on the
 * map and reports it through updatePreETA. It only does this while the presenter is in the
 * pickup-point state. When no drivers are on the map it reports -1.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.location.Location
import com.google.android.gms.maps.model.LatLng

class EtaCalculator(val mapManager: MapManager,
                    val rideRequestingPresenter: RideRequestingPresenter,
                    val updatePreETA: (time: Int) -> Unit) {
    fun onLocationUpdated(centerLocation: LatLng) {
        val markerPos = centerLocation

        // Other UI states do nothing, so the last reported estimate stays as it was.
        when(rideRequestingPresenter.UIState) {
            RideRequestingPresenter.UISTATES.SET_PICKUP_POINT -> {
                val marker = Location("")
                marker.LatLng(markerPos)

                val distances = mapManager.previousDriversLocations.map {
                    val driverLocation = Location("")
                    driverLocation.LatLng(it.position)
                    driverLocation.distanceTo(marker)
                }
                // Rough estimate: 5 minutes per kilometre to the nearest driver
                val estimatedArrivalTimeInMin = distances.minOrNull()?.let {
                    Math.round(it / 1000 * 5)
                }

                // An empty driver list makes minOrNull return null, which is reported as -1.
                if(estimatedArrivalTimeInMin != null)
                    updatePreETA(estimatedArrivalTimeInMin.toInt())
                else
                    updatePreETA(-1)
            }
            else -> {

            }
        }
    }

    /**
     * Extension visible only inside this class; it copies the coordinates onto a Location so
     * distanceTo can be used.
     */
    fun Location.LatLng(latLng: LatLng) {
        latitude = latLng.latitude
        longitude = latLng.longitude
    }
}
