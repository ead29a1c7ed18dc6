/*
 * Data shapes for asking the server for an active ride promo, sent with pickup and destination
 * coordinates; the response carries the promo, if any, as a RidePromoDto.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.promo

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

object GetActiveRidePromoCode {
    class RequestDto(val pickupLat: Double,
                     val pickupLng: Double,
                     val destLat: Double,
                     val destLng: Double)
    /**
     * promo is nullable, so every reader must handle a response that carries no promo.
     */
    class ResponseDto(val promo: RidePromoDto?) : BaseResponse()
    class RidePromoDto(val id: Long,
                       val code: String,
                       val isPercentage: Boolean,
                       val percentage: Double,
                       val amount: Double,
                       val currencyName: String)
}
