/*
 * Gson-mapped balance reply with the amount, its currency, a points count and a redemption
 * threshold; PaymentHistoryActivity shows only the balance.
 */
package com.garvovik.letsgo.car.passenger.profile

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class BalanceResponse(
        @SerializedName("balance")
        val balance: Double,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("points")
        val points: Int,
        @SerializedName("redemption_threshold")
        val redemptionThreshold: Int
) : BaseResponse()
