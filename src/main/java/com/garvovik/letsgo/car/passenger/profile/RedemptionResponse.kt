/*
 * Gson fills balance and points from JSON keys of the same names; the other response fields come
 * from BaseResponse.
 */
package com.garvovik.letsgo.car.passenger.profile

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class RedemptionResponse(
    @SerializedName("balance")
    val balance: Double,
    @SerializedName("points")
    val points: Int
) : BaseResponse()
