/*
 * Waits, then reads two layout heights and asks the map manager to frame the route between them.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import android.widget.LinearLayout
import com.garvovik.letsgo.car.passenger.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun RideRequestingFragment.runAfterDelay() {
    // Suspends for 400 milliseconds without blocking a thread before measuring.
    delay(400)
    // The views are read on the main dispatcher, where view access must happen.
    withContext(Dispatchers.Main) {
        val rideDetailsHeight =
                requireView().findViewById<LinearLayout>(R.id.rootBottomRideView).height
        val addressTopHeight =
                requireView().findViewById<LinearLayout>(R.id.finalizedDeatilsAddressTopView).height
        // 16 is added to the top height, so a height of 120 is passed as 136.
        mapManager.moveCameraToRoute(rideDetailsHeight, addressTopHeight + 16)
    }
}
