package com.garvovik.letsgo.car.passenger.riderequesting

import android.location.Location
import com.google.maps.model.LatLng

/**
 * Wraps the coordinates in a Location so that Location distance methods can be used.
 */
private val com.google.android.gms.maps.model.LatLng.toLocation: Location
    get() {
        val location = Location("")
        location.latitude = latitude
        location.longitude = longitude
        return location
    }

/**
 * Converts a Play Services LatLng to the maps model LatLng imported here; toAndroidLatLng converts
 * back.
 */
val com.google.android.gms.maps.model.LatLng.toMapLatLng: LatLng
    get() = LatLng(latitude, longitude)

val LatLng.toAndroidLatLng: com.google.android.gms.maps.model.LatLng
    get() = com.google.android.gms.maps.model.LatLng(lat, lng)
