/*
 * Lets callers that need a plain function get the presenter's direction positions on each call.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng

class DirectionPositionsProvider(private val presenter: RideRequestingPresenter) : () -> ArrayList<LatLng> {
    override fun invoke() = presenter.getDirectionPositionList()
}
