/*
 * Price reply body: a price token plus BaseResponse's inherited status.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class PriceResponse(
        val priceToken: String
) : BaseResponse()
