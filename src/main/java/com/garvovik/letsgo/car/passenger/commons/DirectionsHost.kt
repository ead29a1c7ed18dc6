package com.garvovik.letsgo.car.passenger.commons

import com.google.maps.GeoApiContext

/** Name of the setting that points the Directions client at another host (default: its own). */
const val DIRECTIONS_URL_SETTING = "letsgo.directions_url"

fun GeoApiContext.Builder.withDirectionsHost(): GeoApiContext.Builder =
        apply { System.getProperty(DIRECTIONS_URL_SETTING)?.let { baseUrlOverride(it) } }
