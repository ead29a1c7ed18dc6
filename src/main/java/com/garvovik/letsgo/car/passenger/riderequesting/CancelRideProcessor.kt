/*
 * Handles the server's reply to a ride cancellation: on success it logs the result and tells
 * RideRequestingInteractor that the cancellation went through.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import retrofit2.Response

/**
 * The base processor is given the same networkInteractor that the ride interactor uses.
 */
class CancelRideProcessor(val rideRequestingInteractor: RideRequestingInteractor) : BaseResponseProcessor<CancelRideResponse>(rideRequestingInteractor.networkInteractor) {

    override fun onSuccess(response: Response<CancelRideResponse>) {
        MyLog.d(TAG, "The server was notified of the cancellation")
        rideRequestingInteractor.onRideCancelledSuccessfully()
    }

    companion object {
        val TAG = CancelRideProcessor::class.java.simpleName
    }

}
