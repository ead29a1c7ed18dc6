/*
 * Runs TrackRideMapManager against a GoogleMap built directly, reading its public markers and
 * polylines lists. A ride shown before onMapReady and again after must give just a Pickup and a
 * Destination marker, and a moved destination must replace the route, not add one.
 */
package com.garvovik.letsgo.car.passenger.track

import com.garvovik.letsgo.car.passenger.AppHost
import com.garvovik.letsgo.car.passenger.riderequesting.RideDetails
import com.google.android.gms.maps.GoogleMap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.abs

/** The tracking map's markers and route as the ride's refreshes reach it. */
@RunWith(RobolectricTestRunner::class)
class TrackRideMapManagerTest {
    @Test
    fun markersGivenBeforeTheMapIsReadyShowAndAChangedDestinationKeepsOneRoute() {
        AppHost.ensureBackend()
        val manager = TrackRideMapManager(RuntimeEnvironment.getApplication())
        val ride = TrackRideDto(1, 18.08, -15.96, "Here", 18.1005, -15.9512, "There", price = 0, time = 0,
                passengerId = 1, status = RideDetails.DriverStatuses.pending, rideType = RideDetails.RideType.twoPointRide, discount = 0.0)
        // Called while no map exists yet.
        manager.showRideMarkersAndRoute(ride, 0)
        val map = GoogleMap()
        manager.onMapReady(map)
        manager.showRideMarkersAndRoute(ride, 0)
        assertEquals(listOf("Pickup", "Destination"), map.markers.map { it.title })
        AppHost.waitFor { map.polylines.size == 1 }
        manager.showRideMarkersAndRoute(ride.copy(destLat = 18.11, destLng = -15.95), 0)
        // The old route's 18.1005 is 0.0095 off 18.11, far beyond 1e-4, so only a redrawn route
        // matches.
        AppHost.waitFor { map.polylines.any { abs(it.points.last().latitude - 18.11) < 1e-4 } }
        AppHost.settle(500)
        assertEquals(1, map.polylines.size)
    }
}
