/*
 * Turns a successful ride-request reply into an interactor callback, chosen by the body's status
 * code.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import retrofit2.Response

class RequestRideResponseProcessor(private val rideRequestingInteractor: RideRequestingInteractor)
    : BaseResponseProcessor<RequestRideResponse>(rideRequestingInteractor.networkInteractor) {
    override fun onSuccess(response: Response<RequestRideResponse>) {
        val baseBody = response.body() ?: return
        // Inside run, requestId and bookingKey refer to the body's own fields.
        baseBody.run {
            // Status 0 and status 1 both call onRequestedRideSuccessfully with the same two
            // arguments, and any other status triggers nothing.
            when (response.body()?.status) {
                REQUESTED_SUCCESSFULLY -> {
                    rideRequestingInteractor.onRequestedRideSuccessfully(requestId, bookingKey)
                }

                NO_DRIVER_AVAILABLE -> {
                    rideRequestingInteractor.onRequestedRideSuccessfully(requestId, bookingKey)
                }
            }
        }
    }

    /**
     * TAG is public, while the two status constants stay private to this class.
     */
    companion object {
        val TAG = RequestRideResponseProcessor::class.java.simpleName
        private val REQUESTED_SUCCESSFULLY = 0
        private val NO_DRIVER_AVAILABLE = 1
    }
}
