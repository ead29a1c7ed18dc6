/*
 * One car type entry with English and Arabic names and an image URL.
 */
package com.garvovik.letsgo.car.passenger.commons.dto

class CarTypeInListDto(
    val id: Int,
    val code: String,
    val nameEn: String,
    val nameAr: String,
    val imageUrl: String,
)
