/*
 * Callback contract: implementers supply the network interactor and receive the fetched previous
 * rides.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import com.garvovik.letsgo.car.passenger.basenetwork.NetworkInteractor

interface RidesListInteractor{
    val networkInteractor: NetworkInteractor
    fun onPreviousRidesReceived(previousRides: ArrayList<RideWithDriverDTO>)
}
