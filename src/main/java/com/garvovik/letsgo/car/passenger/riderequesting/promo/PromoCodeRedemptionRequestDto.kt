/*
 * Gson request body sending the code under the JSON key promo_code.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import com.google.gson.annotations.SerializedName

data class PromoCodeRedemptionRequestDto(
        @SerializedName("promo_code")
        val promoCode: String
)
