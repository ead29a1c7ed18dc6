/*
 * A place entry for the search UI that can be serialized and turned into a transferable form.
 */
package com.garvovik.letsgo.car.passenger.riderequesting.search

import com.google.android.gms.maps.model.LatLng
import com.garvovik.letsgo.car.passenger.searchplace.SearchablePlaceTransferable
import java.io.Serializable

class SearchablePlaceDto(var placeType: PlaceType, var placeId: String?, var description: CharSequence, var title: CharSequence, var latLng: LatLng?) : Serializable {
    /**
     * Renders as its description text.
     */
    override fun toString() = description.toString()
    /**
     * A null latLng gives null latitude and longitude.
     */
    fun toTransferableDto() = SearchablePlaceTransferable(placeType, placeId, description, title, latLng?.latitude, latLng?.longitude)
}
