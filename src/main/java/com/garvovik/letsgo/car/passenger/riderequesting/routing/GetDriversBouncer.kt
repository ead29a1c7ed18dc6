package com.garvovik.letsgo.car.passenger.riderequesting.routing

import android.location.Location
import android.os.Handler
import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.riderequesting.RideRequestingFragment

class GetDriversBouncer(val view: RideRequestingFragment) {
    private var lastDriversLocation: Location? = null
    private val handler = Handler()


    fun onCameraIdle(newLatLng: LatLng) {
        val newDriverLocation = newLatLng.let {
            Location("").apply { setLatLng(newLatLng) }
        }
        // Only refetch drivers once the camera has moved at least 900 m, debounced by 800 ms
        if (lastDriversLocation == null || newDriverLocation.distanceTo(lastDriversLocation!!) >= 900) {
            // Cancelling pending posts means a burst of idle events within 800 ms triggers just
            // one fetch, for the last position.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                view.getDrivers()
                // Updated only when the fetch actually runs, so a cancelled post never moves the
                // 900 m baseline.
                lastDriversLocation = newDriverLocation
            }, 800L)

        }
    }

    /** Drops a pending fetch, so none runs after the fragment is gone. */
    fun cancel() = handler.removeCallbacksAndMessages(null)

    private fun Location.setLatLng(latLng: LatLng) {
        latitude = latLng.latitude
        longitude = latLng.longitude
    }
}
