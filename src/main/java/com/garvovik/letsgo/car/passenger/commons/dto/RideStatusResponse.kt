package com.garvovik.letsgo.car.passenger.commons.dto

import com.garvovik.letsgo.car.passenger.basenetwork.BaseResponse

/**
 * rideStatus is the name of a RideDetails.DriverStatuses constant; driverDto is null until a
 * driver accepts.
 */
class RideStatusResponse(val rideStatus: String, val driverDto: DriverDto?) : BaseResponse()
