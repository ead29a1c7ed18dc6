/*
 * Server response listing driver positions, which Gson reads from the drivers_locations field on
 * top of the base response fields.
 */
package com.garvovik.letsgo.car.passenger.riderequesting

import com.google.gson.annotations.SerializedName
import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

data class AvailableDriversResponse(@SerializedName("drivers_locations") val driversLocations: List<SimpleLatLng> ) : BaseResponse()
