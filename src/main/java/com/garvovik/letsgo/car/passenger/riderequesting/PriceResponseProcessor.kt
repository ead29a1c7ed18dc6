/*
 * Handles a successful price reply by passing its body to the ride-requesting interactor, but only
 * when the status is zero.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import retrofit2.Response

class PriceResponseProcessor(private val rideRequestingInteractor: RideRequestingInteractor)
    : BaseResponseProcessor<PriceResponse>(rideRequestingInteractor.networkInteractor) {

    override fun onSuccess(response: Response<PriceResponse>) {
        // A missing body ends handling with no callback, and any status other than 0 is ignored as
        // well.
        val baseBody = response.body() ?: return
        when (baseBody.status) {
            0 -> {
                rideRequestingInteractor.onPriceReturned(baseBody)
            }
        }
    }
}
