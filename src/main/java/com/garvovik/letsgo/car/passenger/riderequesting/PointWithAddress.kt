/*
 * A map coordinate paired with its address text, both reassignable.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng

data class PointWithAddress(
    var latLng: LatLng,
    var pointAddress: String
)
