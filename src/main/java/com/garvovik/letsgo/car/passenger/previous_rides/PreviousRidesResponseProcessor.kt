package com.garvovik.letsgo.car.passenger.previous_rides

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponseProcessor
import retrofit2.Response

class PreviousRidesResponseProcessor(val interactor: RidesListInteractor) :
    BaseResponseProcessor<PreviousRidesResponse>(interactor.networkInteractor) {
    override fun onSuccess(response: Response<PreviousRidesResponse>?) {
        // A null response, body or list counts as no rides, so updateEntries still runs.
        interactor.onPreviousRidesReceived(response?.body()?.previousRides ?: arrayListOf())
    }

}
