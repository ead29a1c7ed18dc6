/*
 * Connects the rides screen to the server. getPreviousRides and getOngoingRides record which list
 * was asked for in gettingPreviousRequests, then pass this interactor to ServerCaller.
 * onPreviousRidesReceived hands the rides to the view. The init block builds networkInteractor
 * around a NetworkPresenter for the same view, which network errors are routed through.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractorImp
import com.garvovik.letsgo.car.passenger.basenetwork.NetworkPresenter
import com.garvovik.letsgo.car.passenger.commons.ServerCaller
import java.util.ArrayList

class PreviousRidesInteractor(
    private val previousRidesActivity: RidesListView,
    val serverCaller: ServerCaller
) : RidesListInteractor {
    override val networkInteractor: NetworkInteractor
    val networkPresenter: NetworkPresenter

    /**
     * Set to true by getPreviousRides and to false by getOngoingRides before each request starts.
     */
    var gettingPreviousRequests = true

    init {
        networkPresenter = NetworkPresenter(previousRidesActivity)
        networkInteractor = NetworkInteractorImp(networkPresenter)
    }

    fun getPreviousRides() {
        gettingPreviousRequests = true
        serverCaller.getPreviousRides(this)
    }

    override fun onPreviousRidesReceived(previousRides: ArrayList<RideWithDriverDTO>) {
        // Passes the list on unchanged; the view's updateEntries also closes the progress dialog.
        previousRidesActivity.updateEntries(previousRides)
    }

    fun getOngoingRides() {
        gettingPreviousRequests = false
        serverCaller.getOngoingRides(this)
    }
}
