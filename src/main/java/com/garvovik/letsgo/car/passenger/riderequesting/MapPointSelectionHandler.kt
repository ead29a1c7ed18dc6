/*
 * Passes a map point and its selected flag, in the same order, to the presenter's
 * onMapPointSelected.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.android.gms.maps.model.LatLng

class MapPointSelectionHandler(private val presenter: RideRequestingPresenter) : (LatLng, Boolean) -> Unit {
    override fun invoke(point: LatLng, selected: Boolean) = presenter.onMapPointSelected(point, selected)
}
