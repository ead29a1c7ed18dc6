/*
 * Tests whether a point has exactly the same coordinates as the pickup point.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

class PickupPointMatcher(private val pickupPoint: RideDetails.SelectedPoint) : (RideDetails.SelectedPoint) -> Boolean {
    /**
     * With safe calls, two points both lacking pointLatLng compare equal, while one missing and
     * one present do not.
     */
    override fun invoke(point: RideDetails.SelectedPoint) = point.pointLatLng?.latitude == pickupPoint.pointLatLng?.latitude && point.pointLatLng?.longitude == pickupPoint.pointLatLng?.longitude
}
