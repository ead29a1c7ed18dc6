/*
 * Carries a passenger's profile fields for Gson, which uses each @SerializedName value as the JSON
 * key, so "full_name" and "is_male" differ from the Kotlin names.
 */
package com.garvovik.letsgo.car.passenger.settings

import com.google.gson.annotations.SerializedName

/**
 * Only id is non-null, and balance and notes are the only mutable fields.
 */
data class UpdatePassengerDto(
        @SerializedName("id")
        val id: Long,
        @SerializedName("full_name")
        val fullName: String?,
        @SerializedName("password")
        val password: String?,
        @SerializedName("email")
        val email: String?,
        @SerializedName("optionalEmail")
        val optionalEmail: String?,
        @SerializedName("phone")
        val phone: String?,
        @SerializedName("is_male")
        val isMale: Boolean?,
        @SerializedName("balance")
        var balance: Double?,
        @SerializedName("notes")
        var notes: String?
)
