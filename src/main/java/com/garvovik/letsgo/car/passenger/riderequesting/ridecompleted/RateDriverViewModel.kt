/*
 * Sends a passenger's rating of a finished ride and reports the outcome through two one-shot
 * events the screen observes. sendRating runs the request through makeNetworkCall. Failures raise
 * showError, and success raises ratedSuccessfully.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.ridecompleted

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.garvovik.letsgo.car.passenger.commons.PersistentGlobalState
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.commons.makeNetworkCall
import com.garvovik.letsgo.car.passenger.commons.utils.SingleLiveEvent
import com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RateDriverViewModel(application: Application, val serverCaller: ServerCaller, private val persistence: PersistentGlobalState) : AndroidViewModel(application) {
    val showError = SingleLiveEvent<Void>()
    val ratedSuccessfully = SingleLiveEvent<Void>()


    fun isCallCenterAccount() = persistence.isCallCenter()

    fun sendRating(rating: Float, review: String, rideWithDriverDTO: RideWithDriverDTO) {
        makeNetworkCall(onError = {
            showError.call()
        }) {
            // A null rideId returns early, so no request is sent and neither event fires.
            serverCaller.sendRating(rideWithDriverDTO.rideId ?: return@makeNetworkCall, rating.toDouble(), review)
            // Success is signalled only after sendRating returns, and it is raised on the main
            // dispatcher.
            withContext(Dispatchers.Main) {
                ratedSuccessfully.call()
            }
        }
    }
}
