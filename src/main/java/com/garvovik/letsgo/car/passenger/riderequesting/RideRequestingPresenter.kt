package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng

/**
 * Copies the coordinates into a plain data class that holds no Maps type.
 */
fun LatLng.toSimpleLatLng() = SimpleLatLng(latitude, longitude)
