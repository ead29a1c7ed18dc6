/*
 * A plain latitude and longitude pair with value equality, built from LatLng.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

data class SimpleLatLng(val lat: Double, val lng: Double)
