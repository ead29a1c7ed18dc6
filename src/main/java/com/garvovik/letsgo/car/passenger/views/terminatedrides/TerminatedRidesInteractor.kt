/*
 * Requests the call-center terminated rides through ServerCaller and hands the received list to
 * the view. At construction, the view is wrapped in a NetworkPresenter, which in turn feeds the
 * NetworkInteractorImp exposed as the networkInteractor that RidesListInteractor declares.
 */
package com.garvovik.letsgo.car.passenger.views.terminatedrides

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import com.garvovik.letsgo.car.passenger.previous_rides.RideWithDriverDTO
import com.garvovik.letsgo.car.passenger.previous_rides.RidesListInteractor
import com.garvovik.letsgo.car.passenger.previous_rides.RidesListView

import java.util.ArrayList

class TerminatedRidesInteractor(private val previousRidesActivity: RidesListView, val serverCaller: ServerCaller) : RidesListInteractor {
    var gettingPreviousRequests = true
    val networkPresenter: NetworkPresenter = NetworkPresenter(previousRidesActivity)
    override val networkInteractor: NetworkInteractor = NetworkInteractorImp(networkPresenter)

    fun getRides() {
        gettingPreviousRequests = true
        // Passes this interactor to ServerCaller as the target for the reply.
        serverCaller.getCallCenterTerminatedRides(this)
    }

    override fun onPreviousRidesReceived(previousRides: ArrayList<RideWithDriverDTO>) {
        // The list is forwarded as is; the view dismisses its dialog and refreshes the adapter.
        previousRidesActivity.updateEntries(previousRides)
    }
}
