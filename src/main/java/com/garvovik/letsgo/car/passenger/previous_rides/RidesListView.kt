/*
 * A network-aware view that is handed the list of previous rides to show.
 */
package com.garvovik.letsgo.car.passenger.previous_rides

import com.garvovik.letsgo.car.passenger.basenetwork.BaseNetworkView

interface RidesListView : BaseNetworkView {
    fun updateEntries(previousRides: ArrayList<RideWithDriverDTO>)
}
