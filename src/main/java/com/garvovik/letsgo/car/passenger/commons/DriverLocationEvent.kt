/*
 * Immutable event value that carries one driver position as a map LatLng.
 */
package com.garvovik.letsgo.car.passenger.commons

import com.google.android.gms.maps.model.LatLng

data class DriverLocationEvent(val driverLocation: LatLng)
