/*
 * Turns the server's reply to a destination update into either a logged success or a failure
 * report on the ride-requesting interactor. Retrofit calls onFailure for transport errors and
 * onResponse for HTTP replies. A successful reply is further split on the body's status field,
 * while 401 and 400 are left to the base processor.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import com.garvovik.letsgo.car.passenger.commons.androidutilities.MyLog
import retrofit2.Call
import retrofit2.Response

class UpdateDestinationResponseProcessor(val rideRequestingInteractor: RideRequestingInteractor)
    :BaseResponseProcessor<UpdateDestinationResponse>(rideRequestingInteractor.networkInteractor){

    private val TAG: String = UpdateDestinationResponseProcessor::class.java.simpleName;


    override fun onFailure(call: Call<UpdateDestinationResponse>?, t: Throwable?) {
        // A transport failure is reported the same way as a rejected update.
        rideRequestingInteractor.failedToUpdateDestination()
    }

    override fun onResponse(call: Call<UpdateDestinationResponse>?, response: Response<UpdateDestinationResponse>?) {
        if (response?.isSuccessful == true) {
            val status = response.body()?.status
            // A successful reply with a null body or null status counts as success through the
            // elvis branch.
            status?.let {
                when (it) {
                    // Status 11 or 12 is reported as a failure even though the HTTP call
                    // succeeded; every other status goes to onSuccess.
                    11 -> {
                        rideRequestingInteractor.failedToUpdateDestination()
                    }
                    12 -> {
                        rideRequestingInteractor.failedToUpdateDestination()
                    }
                    else -> onSuccess(response)
                }
            } ?: onSuccess(response)
        } else if (response?.code() == 401) {
            // 401 and 400 go to the base processor's handling; any other code reports a failed update.
            super.onResponse(call, response)
        } else if (response?.code() == 400) {
            super.onResponse(call, response)
        } else {
            rideRequestingInteractor.failedToUpdateDestination()
        }
    }

    /**
     * Success only logs; the interactor is not notified.
     */
    override fun onSuccess(response: Response<UpdateDestinationResponse>) {
        MyLog.d(TAG, "Updated the destination Successfully")
    }
}
