/*
 * Saved favorite point with an id, coordinates, full address and name.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

class FavoritePointDto(
    val id: Long,
    val lat: Double,
    val lng: Double,
    val fullAddress: String,
    val name: String)
