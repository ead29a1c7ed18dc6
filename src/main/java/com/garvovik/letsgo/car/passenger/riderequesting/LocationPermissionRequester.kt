/*
 * Forwards the array of permission names, as given, to the fragment's requestLocationPermission.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

class LocationPermissionRequester(private val fragment: RideRequestingFragment) : (Array<String>) -> Unit {
    override fun invoke(permissions: Array<String>) = fragment.requestLocationPermission(permissions)
}
