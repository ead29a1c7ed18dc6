/*
 * Redemption reply; amount defaults to null when the JSON omits it. The status codes below are
 * strings because the processor compares them against status.toString(). For example, a status of
 * 2 becomes "2".
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class PromoCodeRedemptionResponseDto(
        @SerializedName("amount")
        val amount: Double? = null
): BaseResponse(){
        companion object{
                const val REDEEMED = "0"
                const val EXPIRED = "1"
                const val MAXED_USERS_EXCEEDED = "2"
                const val NOT_FOUND = "3"
                const val ALREADY_USED = "4"
                const val NOT_ELIGIBLE = "5"
        }
}
